/*
 * Checks the user's current mobile number with an SMS code before an edit. The number is shown
 * masked, a code request of type "3" goes to that number, and a TimingThread calls onLoading to
 * run a 60-tick resend countdown on the get-code button. When the entered code is accepted, it is
 * stored on the shared UserInfoResp, and the container is replaced by the password-setting or
 * phone-reset fragment, chosen by getEditType. onDestroy cancels requests and stops the timer.
 */
package com.valtavia.materials.ui.fragment.user

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.valtavia.library.utils.thread.TimingThread
import com.valtavia.library.weight.font.BoldEditView
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.RegularTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.UserInfoResp

class SettingVerifyFragment(): ProFragment(),
    TimingThread.ITimingThreadListener {

    constructor(userInfo: UserInfoResp) : this() {
        arguments = Bundle().apply { putSerializable("userInfo", userInfo) }
    }

    /**
     * The timer is created on the first successful code request, reused after that, and set to
     * null in onDestroy.
     */
    var mTiming: TimingThread? = null
    val mUserInfo: UserInfoResp by lazy { arguments!!.getSerializable("userInfo") as UserInfoResp }

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_user_setting_verify
    }

    override fun initView() {
        setTitle("")
        val mobile = mUserInfo.getMobile()
        // Example: 13812345678 becomes 138****5678; only the middle four digits of an 11-digit run
        // are hidden, and text with no such run is shown unchanged.
        val maskedMobile = Regex("(\\d{3})\\d{4}(\\d{4})").replace(mobile, "$1****$2")
        val mTextView = view!!.findViewById<BoldTextView>(R.id.text_account)
        mTextView.text = maskedMobile
    }

    override fun initData() {

    }

    override fun initListener() {
        view!!.findViewById<RegularTextView>(R.id.tv_get_code).setOnClickListener(onCodeListener)
        view!!.findViewById<Button>(R.id.btn_next).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                onVerifyCodeAction()
            }
        })
    }

    /**
     * This returns the masked text shown on screen, not the raw number; it is used only for the
     * empty check, since the code request reads mUserInfo.getMobile().
     */
    private fun getPhoneText(): String {
        val mTextView = view!!.findViewById<BoldTextView>(R.id.text_account)
        return mTextView.text.toString().trim()
    }

    private fun getCodeText(): String {
        val mEditText = view!!.findViewById<BoldEditView>(R.id.et_code)
        return mEditText.text.toString().trim()
    }

    /**
     * 验证码倒计时计数
     */
    var countTime = 60

    /**
     * 获取验证码
     */
    private fun getCodeAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map["mobile"] = mUserInfo.getMobile()
        map["type"] = "3"
        onRequestAction(HttpUrls.CODE_URL, HttpUrls.getRequestBody(map), object: IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)

                // The delay and listener are set only when the thread is first created; later
                // successful requests just start it again.
                if (mTiming == null) {
                    mTiming = TimingThread()
                    // The 1000 ms delay matches the per-second "S" label that onLoading writes.
                    mTiming!!.setThreadDelayMillis(1000)
                    mTiming!!.setLoadListener(this@SettingVerifyFragment)
                }
                mTiming!!.startThread()
            }
            override fun onRequestError(response: String) {

            }
            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * 获取验证码
     */
    private val onCodeListener = object: View.OnClickListener {
        override fun onClick(v: View?) {
            if (getPhoneText().isEmpty()) {
                showToast("请输入手机号码")
                return
            }
            getCodeAction()
        }
    }

    /**
     * 校验原手机验证码
     */
    private fun onVerifyCodeAction() {
        if (getCodeText().isEmpty()) {
            showToast("请输入验证码")
            return
        }
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = uId.toString()
        map["token"] = token
        map["old_mobile"] = mUserInfo.getMobile()
        map["yzm"] = getCodeText()
        onRequestAction(HttpUrls.USER_VERIFY_CODE_URL, HttpUrls.getRequestBody(map), object: IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // The verified code is stored on the same mUserInfo instance that is handed to the
                // next fragment.
                mUserInfo.setVerifyCode(getCodeText())
                // Edit type 1 goes to password setting; any other value goes to phone reset.
                if (mUserInfo.getEditType() == 1) {
                    replaceContainerFragement(R.id.content_container, UserPwdSettingFragment(mUserInfo))
                } else {
                    replaceContainerFragement(R.id.content_container, UserPhoneResetFragment(mUserInfo))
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
     * 验证码倒计时回调方法
     */
    override fun onLoading() {
        /*倒计时代码*/
        countTime--
        val mTextView = view!!.findViewById<RegularTextView>(R.id.tv_get_code)
        // Example: the first tick takes countTime from 60 to 59 and shows "59S"; each tick keeps
        // the button unclickable with the normal background.
        mTextView.text = "${countTime}S"
        mTextView.setClickable(false)
        mTextView.setBackgroundResource(R.drawable.base_radius_button_normal_fill_5)
        // On the tick that reaches 0, the counter goes back to 60, the button is enabled again
        // with the theme background, and the thread stops, ready for the next request.
        if (countTime == 0) {
            countTime = 60
            mTextView.text = "重新发送"
            mTextView.setClickable(true)
            mTextView.setBackgroundResource(R.drawable.base_radius_button_theme_5)
            mTiming!!.stopThread()
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
        // This stops and drops the timer and resets countTime to 60, the same reset onLoading does
        // when it reaches 0.
        if (mTiming != null) {
            countTime = 60
            mTiming!!.stopThread()
            mTiming = null
        }
    }


}
