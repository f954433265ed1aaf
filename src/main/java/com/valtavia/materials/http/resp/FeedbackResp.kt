package com.valtavia.materials.http.resp

// 反馈列表项 data: {"type_name","create_date","content","is_deal","deal_content","imgarr_url":[ImgResp]}
data class FeedbackResp(
    val type_name: String = "",
    val create_date: String = "",
    val content: String = "",
    val is_deal: Int = 0,
    val deal_content: String = "",
    val imgarr_url: List<ImgResp> = listOf()
)
