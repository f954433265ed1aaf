package com.valtavia.materials.http.resp

// 售后申请 apply_info of the order details; kuaidi_hao is null until the goods are sent back
data class OrderRefundResp(
    val id: Int = 0,
    val order_number: String = "",
    val create_time: String = "",
    val close_time: String = "",
    val mail_time: String = "",
    val rece_time: String = "",
    val apply_type: Int = 0,
    val reason: String = "",
    val refund_price: Double = 0.0,
    val content: String = "",
    val kuaidi_hao: String? = null,
    val order_jh_out_time: Long = 0,
    val imgarr: ArrayList<ImgResp> = ArrayList()
)
