/*
 * Receives the outcome of an Alipay payment: plain success, or failure with its parsed result.
 */
package com.valtavia.materials.utils.pay.alipay;

public interface IAliPayCallback {
    void aliPaySuccess();

    void aliPayFail(AliPayResult result);
}
