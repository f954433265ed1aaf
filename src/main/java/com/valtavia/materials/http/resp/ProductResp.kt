/*
 * Holds one product's fields, each defaulting to zero or empty, plus a helper that formats numeric
 * text to two decimals.
 */
package com.valtavia.materials.http.resp

import java.io.Serializable
import java.text.DecimalFormat

// 商品: product lists, order_info products, a post's product_info and an order product's info_json
data class ProductResp(
    val id: Int = 0,
    val title: String = "",
    val imgurl: String = "",
    val icon_url: String = "",
    val new_price: Double = 0.0,
    val old_price: Double = 0.0,
    val sale_num: Int = 0,
    val is_ad: Int = 0,
    val spec: String = "",
    val total_num: Int = 0,
    val total_price: Double = 0.0,
    val foot_id: Int = 0
) : Serializable {
    fun stringToFormat(s: String): String {
        if (s.length == 0) {
            return "0.00"
        }
        // "12.5" gives "12.50" and "3.456" gives "3.46"; non-numeric text throws
        // NumberFormatException.
        return DecimalFormat("#0.00").format(s.toDouble())
    }
}
