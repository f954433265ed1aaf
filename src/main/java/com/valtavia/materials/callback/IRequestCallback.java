package com.valtavia.materials.callback;

import com.valtavia.materials.base.IProCallback;
import org.json.JSONException;

/**
 * 基本响应回调
 */
public interface IRequestCallback extends IProCallback {
    /**
     * 响应成功回调
     * @param msg 消息
     * @param response 响应体
     */
    void onRequestSuccess(String msg, String response) throws JSONException;

    /**
     * 响应失败回调
     * @param response 响应体
     */
    void onRequestError(String response);

    /**
     * 请求完成回调
     */
    void onRequestFinish();
}
