/*
 * Holds one withdrawal record and formats numeric text to two decimals, returning "0.00" for empty
 * input.
 */
package com.valtavia.materials.http.resp

import java.text.DecimalFormat

// 提现记录 data.list: {"create_date","tx_num","dk_status"}; dk_status 1 is pending
data class WithdrawalRecordResp(
    val create_date: String = "",
    val tx_num: Double = 0.0,
    val dk_status: Int = 0
) {
    fun stringToFormat(s: String): String {
        if (s.length == 0) {
            return "0.00"
        }
        // Non-numeric text throws NumberFormatException.
        return DecimalFormat("#0.00").format(s.toDouble())
    }
}
