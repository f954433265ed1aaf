package com.valtavia.materials.http.resp

// 我的优惠券分组 data: {"get_time","son_list":[CouponResp]}
data class CouponMineResp(
    val get_time: String = "",
    val son_list: List<CouponResp> = listOf()
)
