package com.valtavia.materials.http.resp

// 新品广告 data.new_product_ad: {"img","jump":["1" coupon,"2" recharge,"3" products],"ad_list":[BannerResp]}
data class ShopAdvertiseResp(
    val img: String = "",
    val jump: List<String?> = listOf(),
    val ad_list: List<BannerResp> = listOf()
)
