/*
 * Runs an Alipay payment on a new background thread and reports the result on the main thread
 * through an IAliPayCallback. The thread wraps the map returned by payV2 in a Message tagged
 * PAY_MESSAGE_CODE and posts it to a main-looper Handler. The handler treats result status "9000"
 * as success and any other status as failure.
 */
package com.valtavia.materials.utils.pay.alipay

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.valtavia.library.utils.log.HHLog
import com.valtavia.materials.base.ProAct

class AliPayUtils{

    /**
     * Only messages with this tag are handled; any others are only logged.
     */
    var PAY_MESSAGE_CODE: Int = 10000

    lateinit var ICallback: IAliPayCallback
    var mCurtActivity: ProAct

    // 支付宝支付结果返回
    var handler: Handler = object : Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            HHLog.w("支付宝支付结果："+msg.toString())

            if (msg.what == PAY_MESSAGE_CODE) {
                // This is an unchecked cast, so obj must be the map posted by onAliPayAction.
                val map = msg.obj as Map<String?, String?>
                val result = AliPayResult(map)
                val resultStatus = result.getResultStatus()
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 支付宝支付成功
                    ICallback?.aliPaySuccess()
                } else {
                    // 支付宝支付失败
                    ICallback?.aliPayFail(result)
                }
            }
        }
    }

    /**
     * 初始化
     */
    constructor(activity: ProAct, callBack:IAliPayCallback){
        this.mCurtActivity = activity
        this.ICallback = callBack
    }

    /**
     * 支付宝支付
     */
    fun onAliPayAction(orderInfo:String){
        val runnable = Runnable {
            val alipay = PayTask(mCurtActivity)
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = PAY_MESSAGE_CODE
            msg.obj = result
            handler.sendMessage(msg)
        }
        // 必须异步调用
        val payThread = Thread(runnable)
        payThread.start()
    }
}
