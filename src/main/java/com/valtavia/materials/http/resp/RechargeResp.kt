package com.valtavia.materials.http.resp

import java.text.DecimalFormat

// 充值套餐 data.list / 交易明细 data: type 1 is a recharge; isSelect is client-only
data class RechargeResp(
    val id: Int = 0,
    val title: String = "",
    val price: Double = 0.0,
    val pay_price: Double = 0.0,
    var isSelect: Boolean = false,
    val create_date: String = "",
    val description: String = "",
    val type: Int = 0
) {
    fun stringToFormat(s: String): String {
        if (s.length == 0) {
            return "0.00"
        }
        return DecimalFormat("#0.00").format(s.toDouble())
    }
}
