/*
 * Sends an order string to Alipay or WeChat Pay, chosen by a numeric pay type. Before dispatching,
 * it records the order type in PayContact's shared static state.
 */
package com.valtavia.materials.utils.pay

import com.valtavia.materials.base.ProAct
import com.valtavia.materials.utils.pay.alipay.AliPayUtils
import com.valtavia.materials.utils.pay.alipay.IAliPayCallback
import com.valtavia.materials.utils.pay.wxpay.WXPayUtils

class PayUtils{
    // 当前主界面
    var mCurtActivity: ProAct
    // 订单类型
    var mOrderType:Int

    /**
     * 支付结果回调接口
     */
    var ICallback: IAliPayCallback

    /**
     * 初始化
     */
    constructor(activity: ProAct, orderType:Int, callBack:IAliPayCallback){
        this.mCurtActivity = activity
        this.mOrderType = orderType
        this.ICallback = callBack
    }

    /**
     * 支付
     */
    fun onPayAction(payType:Int, orderInfo:String){
        // This is set even when payType is neither 1 nor 2, in which case nothing else happens.
        // Only the Alipay path receives ICallback.
        PayContact.ORDER_TYPE = this.mOrderType

        if (payType==1){
            // 支付宝支付
            AliPayUtils(mCurtActivity, this.ICallback).onAliPayAction(orderInfo)
        }else if (payType==2){
            // 微信支付
            WXPayUtils(mCurtActivity).onWXPayAction(orderInfo)
        }
    }
}
