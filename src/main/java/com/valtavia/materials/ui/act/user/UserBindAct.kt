/*
 * Looks up a salesperson by the invite code typed into edit_visit_code, shows who it belongs to,
 * and binds the current user to that code once the user confirms in the dialog. A tap on
 * text_confirm calls loadUserInfoByInvitCodeAction, whose success opens a UserBindDialog, and the
 * dialog's click calls onBindCodeAction. The two requests run one after the other, and each shows
 * the loading view until it finishes. The bind request reads the response code itself: 201 leads
 * to a tips dialog, and any other code shows a toast and closes the screen.
 */
package com.valtavia.materials.ui.act.user

import android.graphics.Color
import android.os.Handler
import android.view.View
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.valtavia.library.weight.font.BoldEditView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.utils.dialog.TipsDialog2
import com.valtavia.materials.utils.dialog.UserBindDialog
import org.json.JSONObject

/**
 * Note：编辑邀请码
 */
class UserBindAct : ProAct() {


    override fun getLayoutId(): Int {
        return R.layout.act_user_bind
    }


    override fun init() {
        setTitle("")
        setToolBarColor(Color.parseColor("#F2F3F5"))
    }

    override fun initData() {

    }

    override fun initListener() {
        findViewById<MediumTextView>(R.id.text_confirm).setOnClickListener {
            // An empty field stops here with a prompt, so no lookup request is sent for a blank
            // code.
            if (getEditVisitCode().isEmpty()) {
                showToast("请输入业务员的邀请码")
                return@setOnClickListener
            }
            loadUserInfoByInvitCodeAction(getEditVisitCode())
        }
    }


    /**
     * 邀请码
     */
    private fun getEditVisitCode():String{
        return findViewById<BoldEditView>(R.id.edit_visit_code).text.toString()
    }

    /**
     * 显示用户信息
     */
    private fun showUserInfoDialog(obj:JSONObject){
        val headIconUrl = obj.optString("head_icon_url")
        var username = obj.optString("username")
        // optString gives an empty string for a missing key, and a JSON null can come back as the
        // text "null". Both cases fall back to the mobile number for the displayed name.
        if(username == null || username == "null" || username.isEmpty()){
            username = obj.optString("mobile")
        }
        // The id is kept as a string because it is sent as the visit_uid form value when binding.
        val id = obj.optString("id")
        val mBindDialog = UserBindDialog(context)
        mBindDialog.setOnClickListener(object : UserBindDialog.OnClick{
            override fun click(view: View?) {
                // The code is read from the field again at tap time rather than captured from the
                // lookup, so whatever the field holds then is sent with this id.
                onBindCodeAction(getEditVisitCode(),id)
            }
        })
        mBindDialog.show()
        mBindDialog.setHeaderUrl(headIconUrl)
        mBindDialog.setNickName(username)
    }

    /**
     * 已绑定
     */
    fun showBindedDialog(msg:String){
        // The click callback does nothing, so the user stays on this screen and can enter another
        // code.
        val tipsDialog = TipsDialog2(context, object : TipsDialog2.OnClick {
            override fun click(view: View?) {

            }
        })
        tipsDialog.show()
        tipsDialog.setTips(msg)
    }


    /**
     * 加载用户信息
     */
    private fun loadUserInfoByInvitCodeAction(invitCode:String){
        showLoading("")
        val param = mutableMapOf<String,String>()
        // Every request carries uid and token from the base activity alongside the business
        // fields.
        param["uid"] = getUId().toString()
        param["token"] = getToken()
        param["invit_code"] = invitCode
        onRequestAction(HttpUrls.USER_GET_USERINFO_URL,
            HttpUrls.getRequestBody(param),object : IRequestCallback{
                override fun onRequestSuccess(msg: String?, response: String?) {
                    // This takes the "data" object from the raw response body and passes it
                    // straight to the dialog.
                    val data = JSONObject(response).optJSONObject("data")
                    showUserInfoDialog(data)
                }

                override fun onRequestError(response: String?) {

                }

                override fun onRequestFinish() {
                    hideLoading()
                }

            })
    }


    /***
     * 绑定邀请码
     */
    private fun onBindCodeAction(invitCode:String,visitUid:String){
        showLoading("")
        val param = mutableMapOf<String,String>()
        param["uid"] = getUId().toString()
        param["token"] = getToken()
        param["invit_code"] = invitCode
        param["visit_uid"] = visitUid
        // This call posts with OkGo directly instead of onRequestAction, so the "code" field in
        // the body is checked here.
        OkGo.post<String>(HttpUrls.USER_INVIT_BIND_CODE_URL)
            .tag(this)
            .upRequestBody(HttpUrls.getRequestBody(param))
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    val responseObj = JSONObject(response.body())
                    val code = responseObj.optInt("code")
                    val msg = responseObj.optString("msg")
                    // Code 201 shows the server message in a dialog and keeps the screen open. For
                    // example, code 0 with msg "ok" shows a toast and finishes the activity 1000
                    // ms later.
                    if(code == 201){
                        showBindedDialog(msg)
                    }else{
                        showToast(msg)
                        Handler().postDelayed({finish()},1000)
                    }
                }

                override fun onFinish() {
                    hideLoading()
                }

                override fun onError(response: Response<String>) {

                }

            })
    }


}
