package com.valtavia.materials.http.resp

// 订单列表项 data: the order, its status_info, parcels (wuliu) and products (son_list)
data class OrderResp(
    val id: Int = 0,
    val uid: Int = 0,
    val order_number: String = "",
    val create_date: String = "",
    val status_info: OrderStatusResp = OrderStatusResp(),
    val pay_price: Double = 0.0,
    val coupon_price: Double = 0.0,
    val send_price: Double = 0.0,
    val after_status: Int = 0,
    val send_type: Int = 0,
    val zfend_time: Long = 0,
    val wuliu: ArrayList<LogisticsResp> = ArrayList(),
    val son_list: List<SonListResp> = listOf()
) {
    //    订单商品 {"id","order_id","product_id","info_json":{"title","imgurl","spec","new_price","total_num"}}
    data class SonListResp(
        val id: Int = 0,
        val order_id: Int = 0,
        val product_id: Int = 0,
        val info_json: ProductResp = ProductResp()
    )
}
