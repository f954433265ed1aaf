/*
 * Sends a WeChat Pay request. The constructor creates a WeChat API client for the configured app
 * id and registers the app with it. onWXPayAction then parses the server's order JSON into a
 * PayReq and hands it to the WeChat client. The same client is reused for every request made
 * through one instance.
 */
package com.valtavia.materials.utils.pay.wxpay;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtavia.library.utils.log.HHLog;
import com.valtavia.materials.base.ProAct;
import com.valtavia.materials.utils.pay.PayContact;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class WXPayUtils {
    private IWXAPI mWxapi;

    public WXPayUtils(ProAct act) {

        // 微信支付
        mWxapi = WXAPIFactory.createWXAPI(act, PayContact.Companion.getWEIXIN_APPID(), false);
        // The registration result is only logged; a failed registration does not stop later
        // sendReq calls from being attempted.
        boolean isReg = mWxapi.registerApp(PayContact.Companion.getWEIXIN_APPID());
        HHLog.w("注册微信支付结果：" + isReg);
    }

    /**
     * 微信支付
     *
     * @param orderInfo 支付订单信息
     */
    public void onWXPayAction(String orderInfo) {
        Gson gson = new Gson();
        // orderInfo must be a flat JSON object with string values. Any key missing below leaves
        // that PayReq field null.
        Map<String, String> datas = gson.fromJson(orderInfo, new TypeToken<Map<String, String>>() {
        }.getType());

        PayReq request = new PayReq();
        request.appId = datas.get("appid");
        request.partnerId = datas.get("mch_id");
        request.prepayId = datas.get("prepay_id");
        // The package value is a fixed constant and not read from the order data.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = datas.get("nonce_str");
        request.timeStamp = datas.get("timestamp");
        request.sign = datas.get("sign");
        mWxapi.sendReq(request);
    }
}
