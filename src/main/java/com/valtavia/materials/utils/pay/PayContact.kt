/*
 * Process-wide WeChat credentials and mutable order state, shared by the payment and sharing code.
 */
package com.valtavia.materials.utils.pay

class PayContact{
    companion object {
        // 微信支付key
        val WEIXIN_APPID = "WEIXIN_APP_ID_PLACEHOLDER"
        val WEIXIN_SECRET = "WEIXIN_SECRET_PLACEHOLDER"
        var ORDER_TYPE: Int = 1
        var ORDER_ID: Int = -1 // 保存的订单
    }
}
