/*
 * Posts a request body to a URL through OkGo and turns the string response into IRequestCallback
 * calls. onSuccess parses the body as JSON and hands msg plus the raw body to the callback. JSON
 * failures and transport errors both reach onRequestError with the body text, and onFinish relays
 * onRequestFinish. Every path tolerates a null callback, and subclasses inherit or override
 * onRequestAction.
 */
package com.valtavia.materials.controller

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.valtavia.library.utils.log.HHLog
import com.valtavia.materials.callback.IRequestCallback
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * 基本业务处理中心
 */
abstract class BaseController {

    /**
     * 基本请求
     *
     * @param url URL
     * @param body 请求body
     * @param callback 响应回调
     */
    open fun onRequestAction(url: String, body: RequestBody?, callback: IRequestCallback?) {
        OkGo.post<String>(url)
            .tag(this)
            .upRequestBody(body)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    HHLog.e(url + ">>>result：" + response.body())

                    // A body that is not JSON or has no integer code or string msg goes to
                    // onRequestError.
                    try {
                        val json = JSONObject(response.body())
                        json.getInt("code")
                        val msg = json.getString("msg")

                        if (null != callback) {
                            // The callback gets the whole raw body, not only msg, so it can read
                            // code and any other fields itself.
                            callback.onRequestSuccess(msg, response.body())
                        }
                    } catch (e: JSONException) {
                        callback?.onRequestError(response.body())
                    }
                }

                override fun onError(response: Response<String>) {
                    HHLog.e(url + ">>>onError：" + response.message())
                    if (null != callback) {
                        // A null error body becomes an empty string, so onRequestError never
                        // receives null.
                        callback.onRequestError(response.body() ?: "")
                    }
                }

                override fun onFinish() {
                    // OkGo calls onFinish once the request ends, after onSuccess or onError.
                    if (null != callback) {
                        callback.onRequestFinish()
                    }
                }
            })
    }
}
