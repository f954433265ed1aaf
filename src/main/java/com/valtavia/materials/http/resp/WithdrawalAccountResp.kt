package com.valtavia.materials.http.resp

import java.io.Serializable

// 提现账户 data.ali_pay / data.bank: {"number","bank"}
data class WithdrawalAccountResp(
    val number: String = "",
    val bank: String = ""
) : Serializable
