/*
 * Serves as the abstract base activity that provides screens with stored login and location state,
 * runtime permission checks, the first-run agreement dialog, third-party SDK setup and server
 * requests. Stored values are read and written through SPUtils under BaseKey keys. Tapping agree
 * in the dialog stores the flag and runs initSDK, which sets up UMeng first and then JPush. Every
 * request goes through OkGo tagged with this activity, so onCancelRequest can cancel them
 * together. onRequestAction filters account-level result codes before an IRequestCallback sees the
 * reply, and the two upload methods each send a single file as a multipart field.
 */
package com.valtavia.materials.base

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseActivity
import com.valtavia.library.base.BaseCallback
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.log.HHLog
import com.valtavia.materials.R
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.config.Configs.BaseKey
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.ui.act.WebViewAct
import com.valtavia.materials.ui.act.user.UserLoginAct
import com.valtavia.materials.utils.CommonUtil
import com.valtavia.materials.utils.dialog.AgreementDialog
import com.valtavia.materials.utils.pay.PayContact
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig

import java.io.File
import java.text.DecimalFormat

import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Activity基类
 */
abstract class ProAct : BaseActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * Holds the dialog body text. The two clickable spans in isShowServiceAgreementDialog use
     * fixed character offsets into this string, so any change to the wording must move those
     * offsets too.
     */
    private val mContents:String="在使用前，请您务必审慎阅读、充分理解“用户协议”和“隐私政策”各条款，包括但不限于：" +
            "为了向您提供内容分析等服务，我们需要收集您的设备信息、操作日志等个人信息。" +
            "您可以在“手机设置”中查看、变更、删除个人信息并管理您的授权。" +
            "您可仔细阅读《用户协议》和《隐私政策》了解详细信息。" +
            "\n如您同意，请点击“同意”开始接受我们的服务。"

    /**
     * Each getter passes SPUtils a typed default and casts the result to that same type, so a
     * stored value of another type makes the cast throw. Here false means the user is not logged
     * in.
     */
    fun isLogin():Boolean{
        return SPUtils.get(BaseKey.isLogin,false) as Boolean
    }

    fun isAgreement():Boolean{
        return SPUtils.get(BaseKey.isAgreement,false) as Boolean
    }

    /**
     * Returns -1 when no UID has been stored.
     */
    fun getUId():Int{
        return SPUtils.get(BaseKey.UID,-1) as Int
    }

    fun getToken():String{
        return SPUtils.get(BaseKey.TOKEN,"") as String
    }

    fun getKefuMobile():String{
        return SPUtils.get(BaseKey.KEFU_PHONE,"") as String
    }

    fun getLocationCityName():String{
        return SPUtils.get(BaseKey.CITY_NAME,"") as String
    }

    fun saveLocationCityName(cityName:String){
        SPUtils.put(BaseKey.CITY_NAME,cityName)
    }

    fun saveLocationCityCode(cityCode:String){
        SPUtils.put(BaseKey.CITY_CODE,cityCode)
    }

    fun getLocationCityCode():String{
        return SPUtils.get(BaseKey.CITY_CODE,"") as String
    }

    //设备编号（去掉“-”）
    fun getDeviceIdWithoutDashes(): String {
        val id = CommonUtil.getDeviceId(getContext())
        // Removes every dash, so "ab-12-cd" becomes "ab12cd".
        return id.replace("-".toRegex(), "")
    }

    //权限设置
    private val permissionsGroup = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.CALL_PHONE,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    /**
     * Returns true only when each listed permission is already granted.
     */
    fun hasLocationAndContactsPermission(permission:String):Boolean{
        return EasyPermissions.hasPermissions(this, permission)
    }

    fun hasLocationAndContactsPermissions(vararg permissions: String):Boolean{
        return EasyPermissions.hasPermissions(this, *permissions)
    }

    /**
     * EasyPermissions calls this method again once every permission for request code 9999 has been
     * granted. It only starts a request when at least one entry of permissionsGroup is still
     * missing.
     */
    @AfterPermissionGranted(9999)
    private fun getPermissions() {
        if (!hasLocationAndContactsPermissions(*permissionsGroup)){
            EasyPermissions.requestPermissions(this, "申请权限", 9999, *permissionsGroup)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied and re-run the method annotated with @AfterPermissionGranted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Both callbacks are empty, so a grant or a denial has no effect here apart from that re-run.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

    }


    fun stringToFormat(s:String):String {
        if(s.length==0){
            return "0.00"
        }
        var df = DecimalFormat("#0.00")
        return df.format(s.toDouble())
    }


    /**
     * Returns the flag as it was read before any dialog appears. True means the user already
     * agreed and nothing is shown. False shows the dialog and returns at once, so any follow-up
     * must come through callBack, which receives every button click before the flag is stored.
     */
    fun isShowServiceAgreementDialog(callBack:AgreementDialog.OnClick): Boolean {
        var isAgreement = SPUtils.get(BaseKey.isAgreement, false) as Boolean
        HHLog.w("是否是第一次安装：$isAgreement")
        if (!isAgreement){
            val click= object :AgreementDialog.OnClick{
                override fun click(v: View) {
                    callBack?.click(v)
                    // Cancel stores false, so the dialog appears again on the next check. Agree
                    // stores true and starts the SDKs.
                    if (v.id==R.id.tv_cancel){
                        SPUtils.put(BaseKey.isAgreement,false)
                    }else if (v.id==R.id.tv_agree){
                        SPUtils.put(BaseKey.isAgreement,true)
                        //初始化第三方Sdk
                        initSDK()
                    }
                }

            }

            val dialog = AgreementDialog(getContext(), click)
            // With both of these off, neither the back key nor a touch outside dismisses the
            // dialog.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()

            // The lookup happens after show(), once the dialog's content view has been created.
            val tv = dialog.findViewById<TextView>(R.id.tv_content)
            //对内容进行处理
            val spannableStr=SpannableString(mContents)
            //点击事件
            spannableStr.setSpan(object : ClickableSpan(){
                // Draws the span text in blue without an underline. Tapping this first span,
                // characters 116 to 121, loads agreement type 1.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds?.color=Color.parseColor("#0A7FFA")
                    ds?.isUnderlineText=false
                }

                override fun onClick(widget: View) {
                    onLoadAuthInfoAction(1)
                }

            },116,122,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // This second span covers characters 123 to 128 (the end index 129 is exclusive) and
            // loads agreement type 2.
            spannableStr.setSpan(object : ClickableSpan(){
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds?.color=Color.parseColor("#0A7FFA")
                    ds?.isUnderlineText=false
                }

                override fun onClick(widget: View) {
                    onLoadAuthInfoAction(2)
                }

            },123,129,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            //必须设置这句内容才可以响应点击事件
            tv.movementMethod=LinkMovementMethod.getInstance()
            //链接文字颜色设为透明
            tv.setLinkTextColor(Color.parseColor("#00000000"))
            tv.text=spannableStr
        }

        return isAgreement
    }


    /**
     * Also stores the agreement flag, so calling it directly has the same effect as tapping agree.
     */
    fun initSDK(){
        SPUtils.put(BaseKey.isAgreement,true)
        //友盟
        initUMeng()

        //极光推送
        initJPush()
    }

    /**
     * Pre-initialises and then initialises UMeng, then registers the WeChat and QQ keys, with both
     * using the app's file provider authority for sharing files.
     */
    open fun initUMeng(){
        //友盟SDK预初始化与初始化
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", "Umeng")
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "")

        //微信注册
        PlatformConfig.setWeixin(PayContact.WEIXIN_APPID, PayContact.WEIXIN_SECRET)
        PlatformConfig.setWXFileProvider("com.valtavia.materials.fileprovider")

        PlatformConfig.setQQZone("YOUR_QQ_APPID", "YOUR_QQ_APPKEY")
        PlatformConfig.setQQFileProvider("com.valtavia.materials.fileprovider")
    }

    open fun initJPush(){
        // Debug mode makes JPush write verbose logs.
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)

        // Notification channels exist from Android O onward. The channel id is the package name,
        // and high importance lets messages pop up with lights, vibration and a badge. Creating a
        // channel that already exists does not reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val id = packageName
            val cs: CharSequence = getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(id, cs, importance)
            mChannel.enableLights(true)
            mChannel.lightColor = Color.RED
            mChannel.enableVibration(true)
            mChannel.setShowBadge(true)
            // The pattern alternates off and on times in milliseconds: wait 100, vibrate 200,
            // pause 300, and so on.
            mChannel.vibrationPattern =
                longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            manager.createNotificationChannel(mChannel)
        }
    }

    /**
     * 按类型加载协议内容，并在WebView中打开
     */
    fun onLoadAuthInfoAction(type:Int){
        // Loading is shown here and hidden in onRequestFinish, and onRequestAction's onFinish
        // hides it as well.
        showLoading("")
        val params: MutableMap<String, String> =
            HashMap()
        params["type"] = type.toString()

        onRequestAction(HttpUrls.AUTH_INFO_URL,HttpUrls.getRequestBody(params),object :IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                // Reads data.content from the reply and passes it to WebViewAct as the content
                // extra. Only types 2 and 3 add a title.
                val json = JSONObject(response).getJSONObject("data")
                val url = json.getString("content")
                val bundle=Bundle()
                bundle.putString("content",url)
                if (type==2) bundle.putString("title", "隐私政策") else if (type==3)bundle.putString("title", "服务协议")
                onIntent(WebViewAct::class.java,bundle)
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            // Nothing happens here beyond the network toast that onRequestAction may show.
            override fun onRequestError(response: String?) {

            }
        })
    }

    /**
     * Code 201 only shows msg. Codes 205 and 206 also clear all SPUtils data and open UserLoginAct
     * after 1000 ms. In those cases, and when the body is not JSON, neither onRequestSuccess nor
     * onRequestError is called, but onFinish still hides loading. With a null callback the reply
     * is only logged and no code is checked.
     */
    open fun onRequestAction(url:String,requestBody: RequestBody?,callback:IRequestCallback?){
        OkGo.post<String>(url)
            .tag(this)
            .upRequestBody(requestBody).execute(object: BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    HHLog.e(url+">>>result："+response.body())
                    if (callback!=null){
                        //判断用户是否被禁用
                        try {
                            val resultJson=JSONObject(response.body())
                            // optInt gives 0 when code is absent, so such a reply passes through
                            // to onRequestSuccess.
                            val code=resultJson.optInt("code")
                            val msg=resultJson.optString("msg")
                            if (code==201){
                                //用户被禁用
                                showToast(msg)
                                return
                            }
                            else if (code==205 || code==206){
                                showToast(msg)
                                //被禁用，或者token失效
                                SPUtils.clear()
                                // Handler() posts the delayed login screen on the looper of the
                                // thread running onSuccess.
                                Handler().postDelayed({
                                    onIntent(UserLoginAct::class.java)
                                },1000)
                                return
                            }

                            callback.onRequestSuccess(msg,response.body())
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onError(response: Response<String>) {
                    HHLog.e(url+">>>onError："+response.message())
                    if (callback!=null){
                        // With no body (a network error) the network toast shows too.
                        if (response.body()==null)
                            showToast(resources.getString(R.string.network_error))
                        // A null body is passed on as an empty string, so onRequestError always
                        // receives a non-null value.
                        callback.onRequestError(response.body() ?: "")
                    }
                }

                override fun onFinish() {
                    // Runs after success or error, so loading is hidden even when a code check
                    // returned early.
                    hideLoading()
                    if (callback!=null)callback?.onRequestFinish()
                }
            })
    }

    /**
     * fileType is the multipart field name. Only code 200 reaches onRequestSuccess; any other code
     * shows msg and, like a reply that is not JSON, goes to onRequestError. This method never hides
     * the loading state.
     */
    open fun onRequestUploadIMGAction(filePath:String, fileType:String, callback: IRequestCallback){
        //创建一个文件对象
        val file = File(filePath)
        //判断文件是否存在
        if (!file.exists()) {
            // A missing file returns here without calling any callback method, not even
            // onRequestFinish.
            showToast("文件地址有误")
            return
        }
        //创建多个文件
        val files = mutableListOf<File>()
        files.add(file)

        //请求参数
        val params = HttpParams()
        // The list always holds just this one file.
        params.putFileParams(fileType, files)

        OkGo.post<String>(HttpUrls.UPLOAD_IMG_URL)
            .params(params)
            .tag(this).isMultipart(true)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    HHLog.e("上传文件："+response.body())
                    try {
                        val json = JSONObject(response.body())
                        // Unlike optInt in onRequestAction, getInt and getString throw when code
                        // or msg is missing, and the catch then sends the reply to onRequestError.
                        val code = json.getInt("code")
                        val msg = json.getString("msg")

                        if (code==200){
                            callback?.onRequestSuccess(msg,response.body())
                        }
                        else {
                            showToast(msg)
                            callback?.onRequestError(response.body())
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        callback?.onRequestError(response.body())
                    }
                }

                override fun onError(response: Response<String>) {
                    HHLog.e("上传文件>>>onError："+response.message())
                    if (callback!=null){
                        if (response.body()==null)
                            showToast(resources.getString(R.string.network_error))
                        callback?.onRequestError(response.body() ?: "")
                    }
                }

                override fun onFinish() {
                    if (callback!=null)callback?.onRequestFinish()
                }
            })
    }

    /**
     * Follows the same flow as onRequestUploadIMGAction but posts to UPLOAD_FILE_URL. Only code
     * 200 reaches onRequestSuccess, and any other code or a non-JSON reply goes to onRequestError.
     * A missing file returns without any callback, and loading is never hidden here.
     */
    open fun onRequestUploadFileAction(filePath:String, fileType:String, callback: IRequestCallback){
        //创建一个文件对象
        val file = File(filePath)
        //判断文件是否存在
        if (!file.exists()) {
            showToast("文件地址有误")
            return
        }
        //创建多个文件
        val files = mutableListOf<File>()
        files.add(file)

        //请求参数
        val params = HttpParams()
        params.putFileParams(fileType, files)

        OkGo.post<String>(HttpUrls.UPLOAD_FILE_URL)
            .params(params)
            .tag(this).isMultipart(true)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    HHLog.e("上传文件："+response.body())
                    try {
                        val json = JSONObject(response.body())
                        val code = json.getInt("code")
                        val msg = json.getString("msg")

                        if (code==200){
                            callback?.onRequestSuccess(msg,response.body())
                        }
                        else {
                            showToast(msg)
                            callback?.onRequestError(response.body())
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        callback?.onRequestError(response.body())
                    }
                }

                override fun onError(response: Response<String>) {
                    HHLog.e("上传文件>>>onError："+response.message())
                    if (callback!=null){
                        if (response.body()==null)
                            showToast(resources.getString(R.string.network_error))
                        callback?.onRequestError(response.body() ?: "")
                    }
                }

                override fun onFinish() {
                    if (callback!=null)callback?.onRequestFinish()
                }
            })
    }

    /**
     * Cancels every OkGo request tagged with this activity, which covers all three request methods
     * above. It then asks the runtime to run garbage collection, which it may ignore.
     */
    open fun onCancelRequest() {
        //移除请求
        OkGo.getInstance().cancelTag(this)
        Runtime.getRuntime().gc()
    }

}
