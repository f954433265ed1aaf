/*
 * Binds a phone number to a third-party login identified by a type, an open id and a nickname.
 * These are passed in through the arguments bundle. Requesting an SMS code starts a TimingThread
 * countdown, whose onLoading ticks update the code button. Logging in posts the phone, the code,
 * the nickname, the open id under a key chosen by type, and the device id. The reply code then
 * decides the next step: 200 finishes login in UserLoginAct, 202 and 204 swap in
 * UserInformationFragment, and 203 shows the message. onDestroy cancels pending requests and stops
 * the countdown.
 */
package com.valtavia.materials.ui.fragment.user

import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.google.gson.Gson
import com.valtavia.library.utils.thread.TimingThread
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

class LoginBindPhoneFragment() : ProFragment(),TimingThread.ITimingThreadListener {

    /**
     * The values go into the arguments bundle, and the lazy properties below read them back on
     * first access. A fragment made with the empty constructor has no arguments, so reading any of
     * them throws.
     */
    constructor(mType:Int,mOpenId:String,mNickName:String) : this() {
        arguments = Bundle().apply { putInt("mType", mType); putString("mOpenId", mOpenId); putString("mNickName", mNickName) }
    }

    val mType: Int by lazy { arguments!!.getInt("mType") }
    val mOpenId: String by lazy { arguments!!.getString("mOpenId")!! }
    val mNickName: String by lazy { arguments!!.getString("mNickName")!! }
    var mTiming: TimingThread? = null
    /**
     * Seconds left on the code button; it is reset to 60 when the countdown reaches 0 and when the
     * fragment is destroyed.
     */
    var countTime =60

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_login_bind_phone
    }

    override fun initData() {

    }

    override fun initView() {
        hideToolbar()

    }

    override fun initListener() {
        requireView().findViewById<RegularTextView>(R.id.tv_get_code).setOnClickListener(onCodeListener)
        requireView().findViewById<MediumTextView>(R.id.btn_login).setOnClickListener(onLoginListener)
    }

    private val onCodeListener = object : View.OnClickListener{
        override fun onClick(v: View?) {
           if(getPhoneText().isEmpty()){
               showToast("请输入手机号码")
               return
           }

            getCodeAction()
        }
    }

    private val onLoginListener = object : View.OnClickListener{
        override fun onClick(v: View?) {
            if(getPhoneText().isEmpty()){
                showToast("请输入手机号码")
                return
            }

            if(getCodeText().isEmpty()){
                showToast("请输入验证码")
                return
            }

            onLoginAction()
        }
    }

    private fun getPhoneText():String{
        return requireView().findViewById<BoldCustomEditText>(R.id.text_account).text.toString().trim()
    }

    private fun getCodeText():String{
        return requireView().findViewById<BoldEditView>(R.id.et_code).text.toString().trim()
    }

    private fun getCodeAction(){
        showLoading("")
        val params = HashMap<String,String>()
        params["mobile"] = getPhoneText()
        params["type"] = "1"
        onRequestAction(HttpUrls.CODE_URL,HttpUrls.getRequestBody(params),object :IRequestCallback{
            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)
                // The timer is created once, on the first successful code request, with a
                // one-second tick and this fragment as its listener. Each later success restarts
                // the same instance.
                if(mTiming == null){
                    mTiming =  TimingThread()
                    mTiming!!.setThreadDelayMillis(1000) //1s倒计时
                    mTiming!!.setLoadListener(this@LoginBindPhoneFragment)
                }

                mTiming!!.startThread()
            }

            override fun onRequestError(response: String?) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }

        })
    }

    private fun onLoginAction(){
        showLoading("")
        val params = HashMap<String,String>()
        params["mobile"] = getPhoneText()
        params["yzm"] = getCodeText()
        params["nickname"] = mNickName
        // The key depends on mType: 1 gives wx_openid and 2 gives qq_openid. Any other value, for
        // example 3 or 0, gives wb_openid.
        if(mType == 1){
            params["wx_openid"] = mOpenId
        }else if(mType == 2){
            params["qq_openid"] = mOpenId
        }else{
            params["wb_openid"] = mOpenId
        }
        params["phone_unique"] = getDeviceId()
        onRequestAction(HttpUrls.LOGIN_CODE_URL,HttpUrls.getRequestBody(params),object :IRequestCallback{
            override fun onRequestSuccess(msg: String?, response: String?) {
                val obj =JSONObject(response)
                val code = obj.getInt("code")
                // A reply that leaves this page (200, 202, 204) stops the countdown; on any other
                // code the user stays and may ask for a new code when it ends.
                if(mTiming != null && (code == 200 || code == 202 || code == 204)){
                    mTiming!!.stopThread()
                }
                if(code == 200){
                    showToast(msg)
                    // The "data" object is parsed by Gson into UserInfoResp and handed to the host
                    // activity, which must be a UserLoginAct.
                    val resp =Gson().fromJson(obj.getString("data"),UserInfoResp::class.java)
                    (context as UserLoginAct).onLoginSuccess(resp)

                }else if(code == 202){
                    (context as UserLoginAct).onReplaceContainerFragement(UserInformationFragment(getPhoneText(),mType,mOpenId,mNickName,-1))
                }else if(code == 203){
                   showToast(msg)
                }else if(code == 204){

                    // Code 204 passes the uid from "data" to the next page, whereas 202 passes -1.
                    val uid = obj.getJSONObject("data").getInt("uid")
                    (context as UserLoginAct).onReplaceContainerFragement(UserInformationFragment(getPhoneText(),mType,mOpenId,mNickName,uid))
                }
            }

            override fun onRequestError(response: String?) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }

        })
    }

    /**
     * Runs once per tick. The count drops before it is shown, so the first tick reads "59S" and
     * the button is greyed and unclickable. On the 60th tick the count reaches 0, and the button
     * gets its resend label, its click and its theme background back. The count goes back to 60
     * and the timer stops.
     */
    override fun onLoading() {
        countTime--;
        requireView().findViewById<RegularTextView>(R.id.tv_get_code).text = "${countTime}S"
        requireView().findViewById<RegularTextView>(R.id.tv_get_code).isClickable = false
        requireView().findViewById<RegularTextView>(R.id.tv_get_code).setBackgroundColor(Color.parseColor("#d2d2d2"))
        if (countTime == 0) {
            countTime = 60;
            requireView().findViewById<RegularTextView>(R.id.tv_get_code).text =  "重新发送"
            requireView().findViewById<RegularTextView>(R.id.tv_get_code).isClickable = true
            requireView().findViewById<RegularTextView>(R.id.tv_get_code).setBackgroundResource(R.drawable.base_button_theme)
            mTiming!!.stopThread()
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    /**
     * Clearing mTiming means the next code request builds a new timer, and resetting countTime
     * makes it count from 60.
     */
    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
        if(mTiming != null){
            countTime = 60
            mTiming!!.stopThread()
            mTiming = null
        }
    }
}
