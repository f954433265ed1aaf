package com.valtavia.materials.http.resp

// 个人主页 / 粉丝 / 客户: data.member or a list item of data
data class PersonalResp(
    val id: Int = 0,
    val username: String = "",
    val head_icon_url: String = "",
    val head_icon_path: String = "",
    val sex: String = "",
    val city: String = "",
    val county: String = "",
    val follow_number: Int = 0,
    val fans_number: Int = 0,
    val self_status: Int = 0,
    var follow_status: Int = 0
)
