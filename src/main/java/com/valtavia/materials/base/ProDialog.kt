/*
 * Base class for dialogs that reads the stored UID and token, formats numbers, shows a loading
 * indicator, and sends POST requests whose JSON replies go to an IRequestCallback. Each request is
 * tagged with the dialog instance, so onCancelRequest stops every request still pending from it. A
 * reply counts as success only when its "code" field is 200. Then the callback gets the "msg" text
 * and the raw body. Any other code only shows "msg" as a toast.
 */
package com.valtavia.materials.base

import android.content.Context
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.dialog.BaseDialog
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.loading.LoadingDialog
import com.valtavia.materials.R
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.config.Configs
import java.text.DecimalFormat
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * desc   : 公用弹窗类
 */
abstract class ProDialog(context: Context?) : BaseDialog(context) {
    /**
     * UID
     */
    val uId: Int
        get() = SPUtils.get(Configs.BaseKey.UID, -1) as Int

    /**
     * 读取保存的token
     */
    val token: String
        get() = SPUtils.get(Configs.BaseKey.TOKEN, "") as String


    /**
     * 字符串转保留两位小数点字符串
     *
     * @param s
     * @return
     */
    fun stringToFormat(s: String): String {
        if (s.length == 0) {
            return "0.00"
        }
        // "#0.00" keeps at least one integer digit and exactly two decimals. For example, ".5"
        // becomes "0.50" and "3.456" becomes "3.46".
        val df = DecimalFormat("#0.00")
        return df.format(s.toDouble())
    }

    /***********************************************Http********************************************/


    /**
     * 显示加载中 Loading...
     *
     * @param msg
     */
    open fun showLoading(msg: String) {
        // Both touch-outside and cancel are enabled. The three-argument overload lets a caller
        // turn them off.
        LoadingDialog.show(context, msg, true, true)
    }

    open fun showLoading(msg: String, isTOuchOut: Boolean, isCancel: Boolean) {
        LoadingDialog.show(context, msg, isTOuchOut, isCancel)
    }

    /**
     * 销毁加载中 Loading...
     */
    open fun hideLoading() {
        LoadingDialog.dismiss(context)
    }

    /**
     * POST请求
     *
     * @param url      地址
     * @param body     requestBody 参数
     * @param callback 回调
     */
    open fun onRequestAction(
        url: String,
        body: RequestBody?,
        callback: IRequestCallback?
    ) {
        // Tagging with this ties the request to the dialog, so cancelTag in onCancelRequest can
        // find it.
        OkGo.post<String>(url).tag(this).upRequestBody(body)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    HHLog.e(url + ">>>result：" + response.body())
                    // With no callback the reply is only logged, and no toast is shown even for a
                    // failing code.
                    if (callback == null) {
                        return
                    }
                    try {
                        val jsonObject = JSONObject(response.body())
                        // getInt and getString throw when "code" or "msg" is missing. That lands
                        // in the catch below, so the callback gets neither success nor error.
                        val status = jsonObject.getInt("code")
                        val msg = jsonObject.getString("msg")

                        if (status == 200) {
                            callback.onRequestSuccess(msg, response.body())
                        } else {
                            // A non-200 code reaches the user only as a toast. The callback is not
                            // told.
                            showToast(msg)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                override fun onError(response: Response<String>) {
                    HHLog.e(url + ">>>onError：" + response.message())
                    if (callback == null) return
                    // A null body is reported as a generic network error as well. The caller's
                    // onRequestError gets the error body, or "" when there is none.
                    if (response.body() == null) {
                        showToast(context.resources.getString(R.string.network_error))
                    }
                    callback.onRequestError(response.body() ?: "")
                }

                override fun onFinish() {
                    // onFinish runs for success and error alike, so callers can put cleanup such
                    // as hiding the loading indicator there.
                    callback?.onRequestFinish()
                }
            })
    }

    /**
     * 取消请求
     */
    open fun onCancelRequest() {
        OkGo.getInstance().cancelTag(this)
    }
}
