package com.valtavia.materials.callback

import com.valtavia.materials.base.IProCallback
import org.json.JSONException

/**
 * 基本响应回调
 */
interface IRequestCallback : IProCallback {
    /**
     * 响应成功回调
     * @param msg 消息
     * @param response 响应体
     */
    @Throws(JSONException::class)
    fun onRequestSuccess(msg: String, response: String)

    /**
     * 响应失败回调
     * @param response 响应体
     */
    fun onRequestError(response: String)

    /**
     * 请求完成回调
     */
    fun onRequestFinish()
}
