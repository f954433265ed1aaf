package com.valtavia.materials.http.resp

import java.text.DecimalFormat

// 购物车项 data.product_list: {"car_id","product_id","spec_id","num","stock","total_price" (computed here),"imgurl","title","spec","new_price"}; isSelect is client-only
data class CarResp(
    val car_id: Int = 0,
    val product_id: Int = 0,
    val spec_id: Int = 0,
    var num: Int = 0,
    val stock: Int = 0,
    var isSelect: Boolean = false,
    val imgurl: String = "",
    val title: String = "",
    val spec: String = "",
    val new_price: Double = 0.0
) {
    // The row's total follows its quantity, which the cart changes locally after each +/- or typed number.
    val total_price: Double get() = new_price * num

    fun stringToFormat(s: String): String {
        if (s.length == 0) {
            return "0.00"
        }
        return DecimalFormat("#0.00").format(s.toDouble())
    }
}
