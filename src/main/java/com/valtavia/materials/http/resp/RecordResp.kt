package com.valtavia.materials.http.resp

// 足迹 data: {"add_date","son_list":[ProductResp]}
data class RecordResp(
    val add_date: String = "",
    val son_list: MutableList<ProductResp> = ArrayList()
)
