/*
 * Lets the user set a new password for the account whose mobile number comes from the UserInfoResp
 * in the fragment arguments. The complete button checks that both fields are filled and equal
 * after trimming, then posts mobile, password and re_password. On success the server message is
 * shown and the host activity finishes two seconds later. Any outstanding request is cancelled in
 * onDestroy.
 */
package com.valtavia.materials.ui.fragment.user

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button

import com.valtavia.library.weight.font.BoldCustomEditText
import com.valtavia.library.weight.font.BoldEditView
import com.valtavia.materials.R
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.UserInfoResp

import org.json.JSONObject

class UserPwdSettingFragment() : ProFragment() {

    /**
     * Putting userInfo in arguments lets it survive recreation, since Android rebuilds fragments
     * through the no-argument constructor and restores their arguments.
     */
    constructor(userInfo: UserInfoResp) : this() {
        arguments = Bundle().apply { putSerializable("userInfo", userInfo) }
    }

    /**
     * Read on first access in onChangePwdAction, so the fragment must have been created through
     * the secondary constructor or the !! throws.
     */
    val mUserInfo: UserInfoResp by lazy { arguments!!.getSerializable("userInfo") as UserInfoResp }
    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_user_setting_pwd
    }

    override fun initView() {
        setTitle("")
    }

    override fun initListener() {
        requireView().findViewById<Button>(R.id.btn_complete).setOnClickListener(onChangeListener)
    }

    override fun initData() {

    }

    private var onChangeListener = View.OnClickListener {
        // Checks run in order and stop at the first failure with a toast. Because both values are
        // trimmed, "abc " and "abc" count as equal.
        if (getPwdText().isEmpty()) {
            showToast("请输入密码")
            return@OnClickListener
        }
        if (getPwdAgainText().isEmpty()) {
            showToast("请再次输入密码")
            return@OnClickListener
        }
        if (getPwdText()!=getPwdAgainText()) {
            showToast("两次输入的密码不相同")
            return@OnClickListener
        }
        onChangePwdAction()
    }

    private fun getPwdText() : String {
        // The two password fields are different widget types, so each getter looks up its own
        // class.
        val text = requireView().findViewById<BoldCustomEditText>(R.id.text_pwd)
        return text.text.toString().trim()
    }

    private fun getPwdAgainText() : String {
        val text = requireView().findViewById<BoldEditView>(R.id.edit_pwd_again)
        return text.text.toString().trim()
    }

    private fun onChangePwdAction() {
        showLoading("")
        val maps = HashMap<String,String>()
        maps["mobile"] = mUserInfo.mobile
        // The trimmed values are sent, not the raw text typed.
        maps["password"] = getPwdText()
        maps["re_password"] = getPwdAgainText()
        onRequestAction(HttpUrls.USER_SETTING_PWD_URL, HttpUrls.getRequestBody(maps), object : IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                val responseObj = JSONObject(response)
                val code = responseObj.getInt("code")
                showToast(msg)
                // The 2000 ms delay keeps the toast visible before the host closes. If the user
                // has left by then, the fragment has no context and there is nothing to close.
                Handler().postDelayed({
                    (context as ProAct?)?.finish()
                },2000)
            }
            override fun onRequestFinish() {
                hideLoading()
            }
            override fun onRequestError(response: String) {}
        })
    }
    /**
     * Cancelling here keeps callbacks from running after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }
}
