/*
 * Drives a phone-number and SMS-code login or registration page hosted by UserLoginAct. Click
 * listeners check the agreement toggle, the phone field and the code field, then either request a
 * code from HttpUrls.CODE_URL or post the login to HttpUrls.LOGIN_CODE_URL. Password login,
 * third-party login and agreement pages are handed to the host activity. A successful code request
 * starts a shared TimingThread whose onLoading callback counts countTime down on the get-code
 * button and re-enables it at zero. The login reply's "code" field decides between finishing login
 * and opening UserInformationFragment, while isRegister only switches the page texts through
 * onCheckRegister.
 */
package com.valtavia.materials.ui.fragment.user

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.google.gson.Gson
import com.valtavia.library.utils.thread.TimingThread
import com.valtavia.materials.R
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.UserInfoResp
import com.valtavia.materials.ui.act.user.UserLoginAct
import kotlinx.android.synthetic.main.fragment_login_code.*
import org.json.JSONObject

/**
 * 用户登录
 */
class LoginCodeFragment() : ProFragment(), TimingThread.ITimingThreadListener {

    /**
     * Stores the flag in the arguments Bundle rather than setting the field, so onCreate can read
     * it back even when the system re-creates the fragment through the no-argument constructor.
     */
    constructor(isRegister: Boolean) : this() {
        arguments = Bundle().apply { putBoolean("isRegister", isRegister) }
    }

    var isRegister = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires a non-null arguments Bundle; a Bundle without the "isRegister" key reads as
        // false, so the page opens in login mode.
        isRegister = arguments!!.getBoolean("isRegister")
    }

    /**
     * Starts false, so the login button and the third-party views only show a toast until
     * check_layout has been tapped an odd number of times.
     */
    var isSelect = false

    /**
     * Created on the first successful code request and reused afterwards; onDestroy stops it and
     * sets it back to null.
     */
    var mTiming: TimingThread? = null
    /**
     * Seconds left on the get-code button. onLoading decrements before displaying, so the first
     * tick shows "59S" and the 60th tick reaches 0 and resets the value.
     */
    var countTime = 60

    /**
     * Only emptiness is checked here; the 11-character test in afterTextChanged changes the button
     * background but does not block the request.
     */
    private val onCodeListener = View.OnClickListener {
        when {
            getPhoneText().isEmpty() -> showToast("请输入手机号码")
            else -> getCodeAction()
        }
    }

    private val onLoginListener = View.OnClickListener {
        // The branches are checked in order (agreement, phone, code), so only the first missing
        // item is reported.
        when {
            !isSelect -> {
                showToast("我已阅读并且同意服务使用协议和隐私政策")
            }
            getPhoneText().isEmpty() ->
                showToast("请输入手机号码")
            getCodeText().isEmpty() ->
                showToast("请输入验证码")
            else -> {
                val userLoginAct = context as UserLoginAct
                // initSDK is called on the host activity before the login request is sent.
                userLoginAct.initSDK()
                onLoginAction()
            }
        }
    }

    private val onLoginPwdListener = View.OnClickListener {
        // The cast means this listener works only while the fragment is attached to a
        // UserLoginAct.
        val userLoginAct = context as UserLoginAct
        userLoginAct.onReplaceContainerFragement(LoginPwdFragment())
    }

    private val onLoginOtherListener = View.OnClickListener {
        when {
            !isSelect -> {
                showToast("我已阅读并且同意服务使用协议和隐私政策")
            }
            else -> {
                val userLoginAct = context as UserLoginAct
                // One listener serves the WeChat, QQ and Weibo views, so the clicked view's id is
                // what tells the activity which one was chosen.
                userLoginAct.onLoginOtherAction(it.id)
            }
        }
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_login_code
    }

    override fun initData() {
    }

    override fun initView() {
        //隐藏标题栏
        hideToolbar()
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun initListener() {
        //发送验证码
        tv_get_code.setOnClickListener(onCodeListener)
        //登录
        btn_login.setOnClickListener(onLoginListener)
        //密码登录
        text_login_pwd.setOnClickListener(onLoginPwdListener)
        //微信登录
        linear_wei.setOnClickListener(onLoginOtherListener)
        //qq登录
        linear_qq.setOnClickListener(onLoginOtherListener)
        //微博登录
        linear_wb.setOnClickListener(onLoginOtherListener)
        //是否同意协议
        check_layout.setOnClickListener {
            isSelect = !isSelect
            if (isSelect) {
                image_login_check.setImageResource(R.mipmap.pic_login_select)
            } else {
                image_login_check.setImageResource(R.mipmap.pic_login_normal)
            }
        }
        //查看协议
        text_register_xie.setOnClickListener {
            val userLoginAct = context as UserLoginAct
            userLoginAct.onQueryXieYi(1)
        }
        text_register_xie1.setOnClickListener {
            val userLoginAct = context as UserLoginAct
            userLoginAct.onQueryXieYi(2)
        }
        //切换注册/登录
        text_register.setOnClickListener {
            // Only the texts change; onLoginAction sends the same request and parameters in either
            // mode.
            isRegister = !isRegister
            onCheckRegister()
        }
        text_account.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
            override fun afterTextChanged(s: Editable) {
                // For example, an 11-digit number switches the button to the theme background, and
                // deleting one digit switches it back to the normal fill.
                if (getPhoneText().length >= 11) {
                    tv_get_code.setBackgroundResource(R.drawable.base_radius_button_theme_5)
                } else {
                    tv_get_code.setBackgroundResource(R.drawable.base_radius_button_normal_fill_5)
                }
            }
        })

    }

    /**
     * Reapplies the login or register texts each time the page becomes visible, since isRegister
     * comes from the arguments and can be toggled.
     */
    override fun onVisibleToUser() {
        super.onVisibleToUser()
        onCheckRegister()
    }

    /**
     * 获取手机号
     */
    private fun getPhoneText(): String {
        return text_account.text.toString().trim()
    }

    /**
     * 获取验证码
     */
    private fun getCodeText(): String {
        return et_code.text.toString().trim()
    }

    /**
     * 切换注册
     */
    private fun onCheckRegister() {
        if (isRegister) {
            //注册
            text_status_title.text = "新用户注册"
            // In register mode the status message is made INVISIBLE rather than GONE, so it still
            // keeps its space in the layout.
            text_status_msg.visibility = View.INVISIBLE
            text_register.text = "短信验证登录"
            btn_login.text = "注册"
        } else {
            //登录
            text_status_title.text = "短信验证登录"
            text_status_msg.visibility = View.VISIBLE
            text_register.text = "新用户注册"
            btn_login.text = "登录"
        }
    }

    /**
     * 获取验证码
     */
    private fun getCodeAction() {
        showLoading("")
        val params = HashMap<String, String>()
        //手机号
        params["mobile"] = getPhoneText()
        //验证码类型
        params["type"] = "1"
        onRequestAction(HttpUrls.CODE_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {

            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)

                // The thread is built and given its listener only once; later successful requests
                // call startThread on the same instance.
                if (mTiming == null) {
                    //倒数开始
                    mTiming = TimingThread()
                    mTiming!!.setThreadDelayMillis(1000)
                    mTiming!!.setLoadListener(this@LoginCodeFragment)
                }

                mTiming!!.startThread()
            }

            // Nothing is done on error, but onRequestFinish still closes the loading view.
            override fun onRequestError(response: String) {
            }

            override fun onRequestFinish() {
                hideLoading()
            }

        })
    }

    /**
     * 登录
     */
    private fun onLoginAction() {
        showLoading("")
        val params = HashMap<String, String>()
        //手机号
        params["mobile"] = getPhoneText()
        //验证码
        params["yzm"] = getCodeText()
        //设备号
        params["phone_unique"] = getDeviceId()
        onRequestAction(HttpUrls.LOGIN_CODE_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {

            override fun onRequestSuccess(msg: String, response: String) {

                val json = JSONObject(response)
                // Stops the countdown when the reply leaves this page (200, 202, 204); on any
                // other code the user stays and may ask for a new code when it ends.
                if (json.getInt("code") in listOf(200, 202, 204)) mTiming?.stopThread()
                // A code of 203 only shows the server message. Any code not listed here leaves the
                // page unchanged apart from closing the loading view.
                when (json.getInt("code")) {
                    200 -> {
                        showToast(msg)
                        // The "data" field is read as a JSON string and parsed with Gson into
                        // UserInfoResp.
                        val userInfoResp = Gson().fromJson(json.getString("data"), UserInfoResp::class.java)
                        (context as UserLoginAct).onLoginSuccess(userInfoResp)
                    }
                    // The profile page gets uid -1 here, while 204 passes the uid taken from the
                    // reply's data object.
                    202 -> {
                        //去完善资料
                        (context as UserLoginAct).onReplaceContainerFragement(UserInformationFragment(getPhoneText(), 0, "", "", -1))
                    }
                    203 -> {
                        showToast(msg)
                    }
                    204 -> {
                        val uid = json.getJSONObject("data").getInt("uid")
                        (context as UserLoginAct).onReplaceContainerFragement(UserInformationFragment(getPhoneText(), 0, "", "", uid))
                    }
                }
            }

            override fun onRequestError(response: String) {
            }

            override fun onRequestFinish() {
                hideLoading()
            }

        })
    }

    override fun onLoading() {
        // The button stays unclickable with the normal background on every tick. For example,
        // countTime goes 60 to 59 and the button shows "59S".
        countTime--
        tv_get_code.text = "${countTime}S"
        tv_get_code.isClickable = false
        tv_get_code.setBackgroundResource(R.drawable.base_radius_button_normal_fill_5)

        if (countTime == 0) {
            // countTime is reset before the thread is stopped, so the next successful code request
            // starts again from 60.
            countTime = 60
            tv_get_code.text = "重新发送"
            tv_get_code.isClickable = true
            tv_get_code.setBackgroundResource(R.drawable.base_radius_button_theme_5)
            mTiming!!.stopThread()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending requests are cancelled first, so their callbacks no longer reach this fragment's
        // views.
        onCancelRequest()
        // Only runs if a countdown was ever started. It resets the counter and drops the thread so
        // that a new instance starts fresh.
        mTiming?.let {
            countTime = 60
            it.stopThread()
            mTiming = null
        }
    }

}
