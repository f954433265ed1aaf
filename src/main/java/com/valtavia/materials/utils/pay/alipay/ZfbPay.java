/*
 * Runs an Alipay order through the SDK's blocking payV2 call on a new background thread, then
 * posts the returned result map to a Handler so that the outcome is handled off that thread. The
 * instance form posts to its own main-looper Handler. That Handler wraps the map in AliPayResult
 * and reports success only for resultStatus "9000"; every other status goes to aliPayFail. The
 * static form skips parsing and hands the raw map to the caller's Handler, tagged with the
 * caller's what code. Both forms start one new thread per call.
 */
package com.valtavia.materials.utils.pay.alipay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.valtavia.library.utils.log.HHLog;
import com.valtavia.materials.base.ProAct;

import java.util.Map;

public class ZfbPay {
    private ProAct mCurtActivity = null;
    private IAliPayCallback ICallback;
    /**
     * Tags the posted message so handleMessage can tell the payment result from any other message
     * sent to the same handler.
     */
    private int PAY_MESSAGE_CODE = 10000;

    /**
     * 构造方法
     */
    public ZfbPay(ProAct act, IAliPayCallback callback) {
        this.mCurtActivity = act;
        ICallback = callback;
    }


    /**
     * 支付宝支付
     *
     * @param orderInfo 订单信息
     */
    public void onAliPayAction(final String orderInfo) {
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mCurtActivity);
                // payV2 blocks until the payment flow finishes, which is why this runs on its own
                // thread rather than the caller's.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("AlipaySdk", "AlipaySdkApiHelper.Pay res=" + result.toString());

                Message msg = new Message();
                msg.what = PAY_MESSAGE_CODE;
                msg.obj = result;
                // The handler field is set by its initializer when the object is constructed, so
                // it already exists by the time this thread runs.
                handler.sendMessage(msg);
            }
        };

        // 异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Bound to the main looper, so the callback methods always run on the UI thread whichever
     * thread sent the message.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HHLog.w("支付宝支付结果：" + msg.toString());
            // Messages with any other what value are logged and then ignored.
            if (msg.what == PAY_MESSAGE_CODE) {
                // Relies on obj being the map that the pay thread posted; the unchecked cast fails
                // for anything else.
                AliPayResult result = new AliPayResult((Map<String, String>) msg.obj);
                String resultStatus = result.getResultStatus();

                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // With no callback, the result is only logged.
                    if (ICallback != null) {
                        ICallback.aliPaySuccess();
                    }
                } else {
                    // 判断resultStatus 为非“9000”则代表支付失败
                    if (ICallback != null) {
                        ICallback.aliPayFail(result);
                    }
                }
            }
        }
    };


    /**
     * 支付宝支付
     *
     * @param orderInfo 订单信息
     */
    public static void onAliPayAction(ProAct act, final String orderInfo, Handler handler, int WHAT) {
        // The caller owns the result handling: its handler receives the raw result map in obj with
        // what set to WHAT, and it has to parse the status itself.
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(act);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = WHAT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
