/*
 * Base class for fragments that holds login, user and city values in SPUtils and forwards
 * permission results to EasyPermissions. It also sends POST and multipart upload requests tagged
 * with the fragment. onRequestAction reads the reply's "code" field. 201 shows "msg" as a toast.
 * 205 or 206 clears stored data and opens the login screen after one second. Every other code,
 * including 200 and a missing code, goes to onRequestSuccess. The upload path is stricter: only
 * code 200 is a success, and every other outcome reaches onRequestError. onCancelRequest cancels
 * both kinds of request, because both are tagged with this.
 */
package com.valtavia.materials.base

import android.os.Handler
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.valtavia.library.base.BaseFragment
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.log.HHLog
import com.valtavia.materials.R
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.config.Configs
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.ui.act.user.UserLoginAct
import com.valtavia.materials.utils.CommonUtil
import java.io.File
import java.text.DecimalFormat
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import pub.devrel.easypermissions.EasyPermissions

/**
 * des   : 碎片类
 */
abstract class ProFragment : BaseFragment(), EasyPermissions.PermissionCallbacks {


    /**
     * 读取登录状态
     */
    val isLogin: Boolean
        get() = SPUtils.get(Configs.BaseKey.isLogin, false) as Boolean

    /**
     * 是否同意隐私协议
     *
     * @return
     */
    val isAgreement: Boolean
        get() = SPUtils.get(Configs.BaseKey.isAgreement, false) as Boolean

    /**
     * 读取UID
     */
    val uId: Int
        get() = SPUtils.get(Configs.BaseKey.UID, -1) as Int

    /**
     * 读取token
     */
    val token: String
        get() = SPUtils.get(Configs.BaseKey.TOKEN, "") as String

    /**
     * 保存昵称
     *
     * @param nickName
     */
    fun setNickName(nickName: String) {
        SPUtils.put(Configs.BaseKey.USER_NAME, nickName)
    }

    /**
     * 保存头像
     *
     * @param headerUrl
     */
    fun setUserHeader(headerUrl: String) {
        SPUtils.put(Configs.BaseKey.USER_HEADER, headerUrl)
    }

    /**
     * 获取客服电话
     *
     * @return
     */
    val kefuMobile: String
        get() = SPUtils.get(Configs.BaseKey.KEFU_PHONE, "") as String

    /**
     * 读取选择的地址名称
     *
     * @return
     */
    fun getLocationCityName(): String {
        return SPUtils.get(Configs.BaseKey.CITY_NAME, "") as String
    }

    /**
     * 保存选择的地址名称
     *
     * @param cityName
     */
    fun saveLocationCityName(cityName: String) {
        SPUtils.put(Configs.BaseKey.CITY_NAME, cityName)
    }

    /**
     * 保存选择的地址编码
     *
     * @param cityCode
     */
    fun saveLocationCityCode(cityCode: String) {
        SPUtils.put(Configs.BaseKey.CITY_CODE, cityCode)
    }

    /**
     * 获取设备id
     *
     * @return
     */
    fun getDeviceId(): String {
        var uuid = CommonUtil.getDeviceId(context)
        // The regex "-" matches a literal hyphen, so "ab12-cd34-ef" becomes "ab12cd34ef".
        uuid = uuid.replace("-".toRegex(), "")
        return uuid
    }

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
        val df = DecimalFormat("#0.00")
        return df.format(s.toDouble())
    }

    /***********************************************权限********************************************/
    /**
     * 判断是否有一个权限
     *
     * @param permission
     * @return
     */
    fun hasLocationAndContactsPermission(permission: String): Boolean {
        // context!! throws if the fragment is not attached to a host.
        return EasyPermissions.hasPermissions(context!!, permission)
    }

    /**
     * 判断是否有多个权限
     *
     * @param permissions
     * @return
     */
    fun hasLocationAndContactsPermissions(vararg permissions: String): Boolean {
        return EasyPermissions.hasPermissions(context!!, *permissions)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions reads the grant results and calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Left empty so subclasses override only the outcome they care about.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    /***********************************************Http********************************************/
    /**
     * POST请求
     *
     * @param url        地址
     * @param body       requestBody 参数
     * @param callback   回调
     */
    open fun onRequestAction(
        url: String,
        body: RequestBody?,
        callback: IRequestCallback
    ) {
        OkGo.post<String>(url).tag(this).upRequestBody(body)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    HHLog.e(url + ">>>result：" + response.body())
                    if (callback == null) return
                    try {
                        val jsonObject = JSONObject(response.body())
                        // optInt gives 0 and optString gives "" when a key is missing. A body
                        // without "code" therefore reaches onRequestSuccess, and only a body that
                        // is not JSON lands in the catch.
                        val status = jsonObject.optInt("code")
                        val msg = jsonObject.optString("msg")
                        // 201 shows the message but does not call the callback at all, not even
                        // onRequestError.
                        if (status == 201) {
                            showToast(msg)
                        } else if (status == 205 || status == 206) {
                            // 清除本地数据并跳转登录
                            showToast(msg)
                            // Stored values are cleared right away. The login screen opens 1000 ms
                            // later, so the toast has time on screen before the page changes.
                            SPUtils.clear()
                            // Handler() uses the current thread's Looper. OkGo delivers onSuccess
                            // on the main thread, so the jump also runs there.
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    onIntent(UserLoginAct::class.java)
                                }
                            }, 1000)
                        } else {
                            // This branch takes 200, 0 from a missing code, and any code not
                            // handled above.
                            callback.onRequestSuccess(msg, response.body())
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                override fun onError(response: Response<String>) {
                    HHLog.e(url + ">>>onError：" + response.message())
                    if (callback == null) return
                    if (response.body() == null) {
                        showToast(resources.getString(R.string.network_error))
                    }
                    callback.onRequestError(response.body() ?: "")
                }

                override fun onFinish() {
                    if (callback != null) {
                        callback.onRequestFinish()
                    }
                }
            })
    }

    /**
     * 上传文件
     * @param filePath
     * @param fileType
     */
    open fun onRequestUploadFileAction(
        filePath: String,
        fileType: String,
        callback: IRequestCallback
    ) {
        HHLog.e("上传文件地址：$filePath")
        val file = File(filePath)
        // A missing file stops here with a toast. No request is sent and the callback gets no
        // call, not even onRequestFinish.
        if (!file.exists()) {
            showToast("文件地址有误")
            return
        }
        val fileList: MutableList<File> = ArrayList()
        fileList.add(file)
        val params = HttpParams()
        // fileType is the multipart form field name under which the file is sent.
        params.putFileParams(fileType, fileList)

        // Uploads always go to HttpUrls.UPLOAD_IMG_URL. isMultipart(true) forces multipart
        // encoding even with a single file.
        OkGo.post<String>(HttpUrls.UPLOAD_IMG_URL)
            .params(params)
            .tag(this)
            .isMultipart(true)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    HHLog.e("上传文件：" + response.body())
                    // A non-JSON or incomplete body goes to onRequestError.
                    try {
                        val json = JSONObject(response.body())
                        // Unlike onRequestAction, getInt and getString are strict here. A missing
                        // "code" or "msg" throws and is reported through onRequestError.
                        val status = json.getInt("code")
                        val data = json.getString("msg")
                        if (status == 200) {
                            callback.onRequestSuccess(data, response.body())
                        } else {
                            showToast(data)
                            // A non-200 reply both shows "msg" and passes the raw body to
                            // onRequestError.
                            callback.onRequestError(response.body())
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        callback.onRequestError(response.body())
                    }
                }

                override fun onError(response: Response<String>) {
                    HHLog.e("上传文件>>>onError：" + response.message())
                    if (callback == null) return
                    if (response.body() == null) {
                        showToast(resources.getString(R.string.network_error))
                    }
                    callback.onRequestError(response.body() ?: "")
                }

                override fun onFinish() {
                    // hideLoading runs on every finish, success or error, before the caller's
                    // onRequestFinish.
                    hideLoading()
                    if (callback != null) {
                        callback.onRequestFinish()
                    }
                }
            })
    }

    /**
     * 切换fragement
     *
     * @param layout     原来内容id
     * @param fragment   需要切换的fragment
     */
    fun replaceContainerFragement(layout: Int, fragment: BaseFragment) {
        // fragmentManager!! throws if the fragment is detached. commit schedules the replace
        // rather than running it at once.
        fragmentManager!!.beginTransaction().replace(layout, fragment).commit()
    }

    /**
     * 取消请求
     */
    open fun onCancelRequest() {
        OkGo.getInstance().cancelTag(this)
        // After cancelling, the fragment asks the JVM for a garbage collection, which the runtime
        // may ignore.
        Runtime.getRuntime().gc()
    }
}
