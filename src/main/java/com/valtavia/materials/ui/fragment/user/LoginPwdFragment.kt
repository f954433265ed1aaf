/*
 * Logs a user in with mobile number and password, but only after the agreement check box has been
 * ticked. Tapping check_layout flips isSelect and swaps the check image; the password login and
 * the three third-party icons all refuse to go on while isSelect is false. A login posts mobile,
 * password and device id, and when the response body's code is 200 it parses the data field into
 * UserInfoResp and passes it to the hosting UserLoginAct. Switching to code login or registration
 * and opening the agreements are also handed to that activity, so the fragment relies on its
 * context being a UserLoginAct.
 */
package com.valtavia.materials.ui.fragment.user

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.gson.Gson
import com.valtavia.library.weight.font.BoldCustomEditText
import com.valtavia.library.weight.font.BoldEditView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.library.weight.font.RegularTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.UserInfoResp
import com.valtavia.materials.ui.act.user.UserLoginAct
import org.json.JSONObject

class LoginPwdFragment: ProFragment() {

    /**
     * Agreement state starts unticked, so login and third-party login show the agreement toast
     * until check_layout has been tapped an odd number of times.
     */
    var isSelect = false

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_login_pwd
    }

    override fun initView() {
        hideToolbar()
    }

    override fun initData() {

    }

    override fun initListener() {
        view!!.findViewById<MediumTextView>(R.id.btn_login).setOnClickListener(onLoginListener)
        view!!.findViewById<RegularTextView>(R.id.text_login_code).setOnClickListener(onLoginCodeListener)
        // All three third-party icons share one listener, which forwards the tapped view's id so
        // the activity can tell them apart.
        view!!.findViewById<ImageView>(R.id.linear_wei).setOnClickListener(onLoginOtherListener)
        view!!.findViewById<ImageView>(R.id.linear_qq).setOnClickListener(onLoginOtherListener)
        view!!.findViewById<ImageView>(R.id.linear_wb).setOnClickListener(onLoginOtherListener)
        view!!.findViewById<LinearLayout>(R.id.check_layout).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                // The image is chosen from the flag's new value, which keeps the icon and isSelect
                // in step on every tap.
                isSelect = !isSelect
                if (isSelect) {
                    view!!.findViewById<ImageView>(R.id.image_login_check).setImageResource(R.mipmap.pic_login_select)
                } else {
                    view!!.findViewById<ImageView>(R.id.image_login_check).setImageResource(R.mipmap.pic_login_normal)
                }
            }
        })
        // The two agreement links pass 1 and 2 respectively, so onQueryXieYi can tell which link
        // was tapped.
        view!!.findViewById<RegularTextView>(R.id.text_register_xie).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                (context as UserLoginAct).onQueryXieYi(1)
            }
        })
        view!!.findViewById<RegularTextView>(R.id.text_register_xie1).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                (context as UserLoginAct).onQueryXieYi(2)
            }
        })
        view!!.findViewById<RegularTextView>(R.id.text_register).setOnClickListener(onRegisterListener)
    }

    private fun getPhoneText(): String {
        val mEditText = view!!.findViewById<BoldCustomEditText>(R.id.text_account)
        // The text is trimmed, so input made only of spaces counts as empty in the login checks.
        return mEditText.text.toString().trim()
    }

    private fun getPwdText(): String {
        val mEditText = view!!.findViewById<BoldEditView>(R.id.et_pwd)
        return mEditText.text.toString().trim()
    }

    /**
     * 登录
     */
    private fun onLoginAction() {
        // The loading shown here is hidden only in onRequestFinish, not in the success or error
        // branches.
        showLoading("")
        val map = HashMap<String, String>()
        map["mobile"] = getPhoneText()
        map["password"] = getPwdText()
        map["phone_unique"] = getDeviceId()
        onRequestAction(HttpUrls.LOGIN_PWD_URL, HttpUrls.getRequestBody(map), object: IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // The status is read from the response body; only code 200 shows the toast, parses
                // the data field with Gson and hands the user to the activity.
                val jsonObj = JSONObject(response)
                val code = jsonObj.getInt("code")
                if (code == 200) {
                    showToast(msg)
                    val mUserInfoResp = Gson().fromJson(jsonObj.getString("data"), UserInfoResp::class.java)
                    (context as UserLoginAct).onLoginSuccess(mUserInfoResp)
                }
            }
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
    private val onLoginListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Checks run in order: agreement first, then phone, then password, and initSDK is
            // called on the activity just before the request is sent.
            if (isSelect) {
                if (getPhoneText().isEmpty()) {
                    showToast("请输入手机号码")
                    return
                }
                if (getPwdText().isEmpty()) {
                    showToast("请输入密码")
                    return
                }
                (context as UserLoginAct).initSDK()
                onLoginAction()
            } else {
                showToast("我已阅读并且同意服务使用协议和隐私政策")
                return
            }
        }
    }

    /**
     * 使用验证码登录
     */
    private val onLoginCodeListener = object : View.OnClickListener {
        // Code login and registration both open LoginCodeFragment and differ only in the flag
        // passed: false here, true for registration.
        override fun onClick(v: View?) {
            (context as UserLoginAct).onReplaceContainerFragement(LoginCodeFragment(false))
        }
    }

    /**
     * 注册
     */
    private val onRegisterListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            (context as UserLoginAct).onReplaceContainerFragement(LoginCodeFragment(true))
        }
    }

    /**
     * 第三方登录
     */
    private val onLoginOtherListener = object: View.OnClickListener {
        override fun onClick(v: View?) {
            // This is the same agreement gate as the password login, but no phone or password
            // check is made here.
            if (!isSelect) {
                showToast("我已阅读并且同意服务使用协议和隐私政策")
                return
            }
            (context as UserLoginAct).onLoginOtherAction(v!!.id)
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels requests started through onRequestAction once the fragment is destroyed.
        onCancelRequest()
    }

}
