package com.valtavia.materials.http.resp

// 业绩列表项 data.list: {"head_icon_url","username","create_date","total_price","income"}; amounts are shown as sent
data class AchieveResp(
    val head_icon_url: String = "",
    val username: String = "",
    val create_date: String = "",
    val total_price: String = "",
    val income: String = ""
)
