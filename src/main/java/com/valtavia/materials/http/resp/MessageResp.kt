package com.valtavia.materials.http.resp

// 消息列表项 data: {"create_date","is_see","content","pt_type","message_url","after_type","return_id"}
data class MessageResp(
    val create_date: String = "",
    val is_see: Int = 0,
    val content: String = "",
    val pt_type: Int = 0,
    val message_url: String = "",
    val after_type: Int = 0,
    val return_id: Int = 0
)
