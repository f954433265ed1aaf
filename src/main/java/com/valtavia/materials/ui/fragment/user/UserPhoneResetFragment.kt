/*
 * Runs the second step of changing the phone number: a code for the new number, then the bind
 * request. "Get code" posts the typed number to CODE_URL. On success it starts a one-second
 * TimingThread whose onLoading ticks count down and lock the button. "Complete" sends the old
 * number and code carried in mUserInfo with the new pair. On success it stores the new number
 * locally and closes the activity.
 */
package com.valtavia.materials.ui.fragment.user

import android.os.Bundle
import android.os.Handler
import android.widget.Button
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.thread.TimingThread
import com.valtavia.library.weight.font.BoldCustomEditText
import com.valtavia.library.weight.font.BoldEditView
import com.valtavia.library.weight.font.RegularTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.config.Configs
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.UserInfoResp

/**
 * 更换手机号: after SettingVerifyFragment has checked the old number, binds a new number with its own code.
 */
class UserPhoneResetFragment() : ProFragment(), TimingThread.ITimingThreadListener {

    /**
     * Keeps userInfo in the arguments Bundle, which survives recreation; the system rebuilds
     * fragments through the no-argument constructor.
     */
    constructor(userInfo: UserInfoResp) : this() {
        arguments = Bundle().apply { putSerializable("userInfo", userInfo) }
    }

    /**
     * Read from arguments on first use, which is in onResetPhoneAction.
     */
    val mUserInfo: UserInfoResp by lazy { arguments!!.getSerializable("userInfo") as UserInfoResp }
    var mTiming: TimingThread? = null
    /**
     * Seconds left in the countdown; set back to 60 when it reaches 0.
     */
    var countTime = 60

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_user_setting_phone
    }

    override fun initView() {
    }

    override fun initListener() {
        requireView().findViewById<RegularTextView>(R.id.tv_get_code).setOnClickListener {
            // Only checks that the field is non-empty.
            if (getPhoneText().isEmpty()) showToast("请输入手机号码") else getCodeAction()
        }
        requireView().findViewById<Button>(R.id.btn_complete).setOnClickListener {
            when {
                getPhoneText().isEmpty() -> showToast("请输入手机号码")
                getCodeText().isEmpty() -> showToast("请输入验证码")
                else -> onResetPhoneAction()
            }
        }
    }

    override fun initData() {
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    private fun getPhoneText(): String {
        return requireView().findViewById<BoldCustomEditText>(R.id.text_account).text.toString().trim()
    }

    private fun getCodeText(): String {
        return requireView().findViewById<BoldEditView>(R.id.et_code).text.toString().trim()
    }

    private fun getCodeAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map["mobile"] = getPhoneText()
        map["type"] = "1"
        onRequestAction(HttpUrls.CODE_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // The thread is created once and reused; later requests only call startThread
                // again.
                if (mTiming == null) {
                    mTiming = TimingThread()
                    mTiming!!.setThreadDelayMillis(1000)
                    mTiming!!.setLoadListener(this@UserPhoneResetFragment)
                }
                mTiming!!.startThread()
            }
            override fun onRequestError(response: String) {}
            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    private fun onResetPhoneAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = uId.toString()
        map["token"] = token
        // The old number and its code come from mUserInfo, filled by the earlier verification
        // step.
        map["old_mobile"] = mUserInfo.getMobile()
        map["old_yzm"] = mUserInfo.getVerifyCode()
        map["mobile"] = getPhoneText()
        map["yzm"] = getCodeText()
        onRequestAction(HttpUrls.USER_RESET_PHONE_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // The new number is stored under USER_PHONE only after the server accepts the
                // change.
                SPUtils.put(Configs.BaseKey.USER_PHONE, getPhoneText())
                // With activity?., nothing happens if the fragment is detached during the 2000 ms
                // wait.
                Handler().postDelayed({ activity?.finish() }, 2000)
            }
            override fun onRequestError(response: String) {}
            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    override fun onLoading() {
        // Decrements before display, so the first tick shows "59S" and the 60th tick reaches 0 and
        // resets.
        countTime--
        val mTextView = requireView().findViewById<RegularTextView>(R.id.tv_get_code)
        mTextView.text = "${countTime}S"
        // The button stays unclickable during the countdown and is re-enabled at zero.
        mTextView.isClickable = false
        mTextView.setBackgroundResource(R.drawable.base_radius_button_normal_fill_5)
        if (countTime == 0) {
            countTime = 60
            mTextView.text = "重新发送"
            mTextView.isClickable = true
            mTextView.setBackgroundResource(R.drawable.base_radius_button_theme_5)
            // Stops ticking; the next successful code request restarts the same thread.
            mTiming!!.stopThread()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
        // Stopping the thread keeps further ticks from reaching onLoading, whose requireView needs
        // the view.
        mTiming?.stopThread()
        mTiming = null
    }
}
