/*
 * Shows the signed-in user's settings screen and runs the account action behind each row. User
 * info comes from the launching intent or, failing that, from a USER_INFO_URL request.
 * showUserInfo stores it in mUserInfo and fills in the bind labels, the hotline, the cache size
 * and the account deletion row. Binding a social platform first sets mPlatform. It then either
 * starts a UMeng authorization, whose authListener feeds the returned id into
 * onBindOrUnbundAction, or, when an id is already stored, asks for confirmation and unbinds. Each
 * bind or unbind that succeeds, each return from UserAct and each pull-to-refresh ends in another
 * user info request.
 */
package com.valtavia.materials.ui.act.user

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.config.Configs
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.UserInfoResp
import com.valtavia.materials.utils.CallPhoneUtil
import com.valtavia.materials.utils.dialog.TipsDialog
import com.valtavia.materials.utils.helper.DataCleanHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import org.json.JSONObject

class UserSettingAct : ProAct() {

    /**
     * Stays null until user info arrives from the intent or the server, and while it is null the
     * password, mobile and bind click handlers return without doing anything. showUserInfo
     * replaces it on every successful load.
     */
    private var mUserInfo: UserInfoResp? = null
    /**
     * Platform code sent as dx_type: 1 for WeChat, 2 for QQ, 3 for Weibo. Each bind row's click
     * writes it first, and the later authorization callback or unbind dialog reads whatever value
     * was written last.
     */
    private var mPlatform = 0
    /**
     * Filled only by a WeChat authorization and sent only when mPlatform is 1. A QQ or Weibo bind
     * leaves it at its previous value and does not send it.
     */
    private var unionid = ""


    override fun init() {
        setTitle("设置")
        initRefreshView()

        // The Weibo, QQ and contact rows are hidden here, and nothing in this screen shows them
        // again, although their click handlers and bind labels are still set up.
        findViewById<RelativeLayout>(R.id.bind_wb_layout).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.bind_qq_layout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.contact_layout).visibility = View.GONE
    }

    private fun initRefreshView() {

        // Only pull-to-refresh is used, and each refresh reloads user info. onLoadUserInfoAction
        // stops the spinner in its finish callback.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)

        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                .setOnRefreshListener(object : OnRefreshListener {
                    override fun onRefresh(it: RefreshLayout) {
                        onLoadUserInfoAction()
                    }
                })
    }

    override fun initListener() {
        findViewById<RelativeLayout>(R.id.pwd_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // The password and mobile rows differ only in editType, 1 here and 2 there. It is
                // written onto the shared mUserInfo before that object is serialized into the
                // bundle. Until the user info has loaded there is nothing to edit.
                (mUserInfo ?: return).editType = 1
                val bundle = Bundle()
                bundle.putInt("showType",10)
                bundle.putSerializable("userInfo",mUserInfo)
                // Request code 9999 makes onActivityResult reload user info whenever UserAct
                // returns, whatever its result code.
                onIntentForResult(UserAct::class.java,bundle,9999)
            }
        })

        findViewById<RelativeLayout>(R.id.mobile_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                (mUserInfo ?: return).editType = 2
                val bundle = Bundle()
                bundle.putInt("showType",10)
                bundle.putSerializable("userInfo",mUserInfo)
                onIntentForResult(UserAct::class.java,bundle,9999)
            }
        })

        findViewById<RelativeLayout>(R.id.bind_wx_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // An empty wx_openid means not bound, so the tap starts authorization; otherwise
                // it offers to unbind. Example: wx_openid is empty and WeChat is installed, so
                // getPlatformInfo runs, and authListener later calls onBindOrUnbundAction with the
                // returned openid, which sends type 2.
                mPlatform = 1
                val wx_openid = mUserInfo?.wx_openid ?: return
                if (wx_openid.isEmpty()) {
                    val flag = UMShareAPI.get(this@UserSettingAct).isInstall(this@UserSettingAct, SHARE_MEDIA.WEIXIN)
                    HHLog.w("是否安装微信："+flag)
                    // When the WeChat app is missing, authorization is refused up front with a
                    // toast, before any loading dialog is shown.
                    if (!flag) {
                        showToast("请下载微信APP")
                        return
                    }
                    showLoading("")
                    UMShareAPI.get(this@UserSettingAct).getPlatformInfo(this@UserSettingAct, SHARE_MEDIA.WEIXIN, authListener)
                } else {
                    unBundTips()
                }
            }
        })

        findViewById<RelativeLayout>(R.id.bind_wb_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // Same flow as the WeChat row, with code 3 and the Sina platform. Weibo's id comes
                // back under the uid key in authListener.
                mPlatform = 3
                val wb_openid = mUserInfo?.wb_openid ?: return
                if (wb_openid.isEmpty()) {
                    val flag = UMShareAPI.get(this@UserSettingAct).isInstall(this@UserSettingAct, SHARE_MEDIA.SINA)
                    HHLog.w("是否安装微博："+flag)
                    if (!flag) {
                        showToast("请下载微博APP")
                        return
                    }
                    showLoading("")
                    UMShareAPI.get(this@UserSettingAct).getPlatformInfo(this@UserSettingAct, SHARE_MEDIA.SINA, authListener)
                } else {
                    unBundTips()
                }
            }
        })

        findViewById<RelativeLayout>(R.id.bind_qq_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                mPlatform = 2
                val qq_openid = mUserInfo?.qq_openid ?: return
                // Unlike the WeChat and Weibo rows, this row does not check that the QQ app is
                // installed before starting authorization.
                if (qq_openid.isEmpty()) {
                    showLoading("")
                    UMShareAPI.get(this@UserSettingAct).getPlatformInfo(this@UserSettingAct, SHARE_MEDIA.QQ, authListener)
                } else {
                    unBundTips()
                }
            }
        })

        findViewById<RelativeLayout>(R.id.service_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                onLoadAuthInfoAction(1)
            }
        })

        findViewById<RelativeLayout>(R.id.policy_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                onLoadAuthInfoAction(2)
            }
        })

        findViewById<TextView>(R.id.text_kefu_moblie).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // Only the confirm button dials. getKefuMobile supplies both the number shown in
                // the tips and the number dialed.
                val dialog = TipsDialog(getContext(), object : TipsDialog.OnClick {
                    override fun click(view: View?) {
                        when(view!!.id){
                            R.id.tv_confirm ->{
                                CallPhoneUtil.callPhoneToDial(getContext(), getKefuMobile());
                            }
                        }
                    }
                })
                dialog.show()
                dialog.setTipsTitle("客服热线")
                dialog.setTips(getKefuMobile())
                dialog.setCancelText("取消")
                dialog.setConfirmText("确认")
            }
        })

        findViewById<RelativeLayout>(R.id.feedback_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                onIntent(UserFeedbackAct::class.java)
            }
        })

        findViewById<Button>(R.id.btn_login_out).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // The dialog's cancel slot is labelled as the logout action and its confirm slot
                // as staying, so logout runs on tv_cancel and the confirm button only closes the
                // dialog.
                val dialog = TipsDialog(getContext(), object : TipsDialog.OnClick {
                    override fun click(view: View?) {
                        when(view!!.id){
                            R.id.tv_cancel ->{
                                // Clearing wipes every stored preference, including the values
                                // behind getUId and getToken. The agreement flag is put back right
                                // after, so it survives a logout.
                                SPUtils.clear()
                                SPUtils.put(Configs.BaseKey.isAgreement,true)

                                onIntent(UserLoginAct::class.java)
                                // The login screen is started first, and this screen finishes 500
                                // ms later.
                                Handler().postDelayed(object : Runnable {
                                    override fun run() {
                                        finish()
                                    }
                                },500)
                            }
                        }

                    }
                })
                dialog.show()
                dialog.setTips("确定要退出登录吗？")
                dialog.setCancelText("退出")
                dialog.setConfirmText("再看看")
            }
        })

        findViewById<TextView>(R.id.text_cache).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                showLoading("",false,true)
                DataCleanHelper.clearAllCache(getContext())

                // The toast and the new size wait a fixed 1000 ms after clearAllCache returns. The
                // size is read again rather than set to zero, so the label shows whatever the
                // helper leaves behind.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        showToast("清除完成")
                        hideLoading()

                        val totalCacheSize = getTotalCache()
                        HHLog.w("清除后缓存大小："+totalCacheSize)
                        findViewById<TextView>(R.id.text_cache).text = (totalCacheSize)

                    }
                }, 1000)
            }
        })

        findViewById<RelativeLayout>(R.id.delete_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                val dialog = TipsDialog(getContext(), object : TipsDialog.OnClick {
                    override fun click(view: View?) {
                        when(view!!.id){
                            R.id.tv_confirm ->{
                                onLogOffAction()
                            }
                        }

                    }
                })
                dialog.show()
                dialog.setTipsTitle("温馨提示")
                dialog.setTips("确定要注销您的账号吗？")
                dialog.setCancelText("取消")
                dialog.setConfirmText("注销")
            }
        })
    }

    override fun initData() {

        // Intent extras take priority: a serialized userInfo is shown at once with no request.
        // Without it, a loading dialog is shown and the server is asked.
        mUserInfo = getUserInfo()
        if (mUserInfo == null) {
            showLoading("")
            onLoadUserInfoAction()
        } else {
            showUserInfo(mUserInfo)
        }
    }

    private fun getUserInfo(): UserInfoResp? {
        // Returns null when there are no extras or no userInfo entry. A userInfo entry of another
        // type throws ClassCastException at the cast.
        val bundle = intent.extras ?: return null
        val data = bundle.getSerializable("userInfo") ?: return null
        return data as UserInfoResp
    }

    private fun showUserInfo(userinfo: UserInfoResp?) {
        // A null here, whether from the caller or from a userinfo field that Gson parsed to null,
        // leaves mUserInfo and the screen as they were.
        if (userinfo == null) {
            showToast("会员信息有误")
            return
        }
        mUserInfo = userinfo
        // A label reads as bound when its openid is non-empty. This is the same test the click
        // handlers use to choose between bind and unbind.
        findViewById<MediumTextView>(R.id.text_bind_wx).text = (if (userinfo.wx_openid.isEmpty()) "未绑定" else "已绑定")
        findViewById<MediumTextView>(R.id.text_bind_wb).text = (if (userinfo.wb_openid.isEmpty()) "未绑定" else "已绑定")
        findViewById<MediumTextView>(R.id.text_bind_qq).text = (if (userinfo.qq_openid.isEmpty()) "未绑定" else "已绑定")
        
        findViewById<TextView>(R.id.text_kefu_moblie).text = (getKefuMobile())


        val totalCacheSize = getTotalCache()
        HHLog.w("清除前缓存大小："+totalCacheSize)
        findViewById<TextView>(R.id.text_cache).text = (totalCacheSize)


        // Only is_logoff equal to 1 shows the account deletion row and its divider; any other
        // value hides both.
        if (userinfo.is_logoff == 1){
            findViewById<RelativeLayout>(R.id.delete_layout).visibility = View.VISIBLE
            findViewById<View>(R.id.v_logoff).visibility = View.VISIBLE
        }else{
            findViewById<RelativeLayout>(R.id.delete_layout).visibility = View.GONE
            findViewById<View>(R.id.v_logoff).visibility = View.GONE
        }

    }

    /**
     * Confirming calls onBindOrUnbundAction with an empty id, which sends type 1 for the platform
     * currently held in mPlatform.
     */
    private fun unBundTips() {

        val dialog = TipsDialog(getContext(), object : TipsDialog.OnClick {
            override fun click(view: View?) {
                when(view!!.id){
                    R.id.tv_confirm ->{
                        onBindOrUnbundAction("")
                    }
                }

            }
        })
        dialog.show()
        dialog.setTips("确定要解除绑定吗？")
        dialog.setCancelText("取消")
        dialog.setConfirmText("解绑")
    }



    /**
     * Returns an empty string instead of a size when the helper throws, so the cache label goes
     * blank.
     */
    fun getTotalCache():String{

        try {

            return DataCleanHelper.getTotalCacheSize(getContext())
        }catch (e:Exception){
            e.printStackTrace()
        }

        return ""
    }

    private fun onLoadUserInfoAction() {
        val hashMap = HashMap<String, String>()
        hashMap["uid"] = getUId().toString()
        hashMap["token"] = getToken()
        onRequestAction(HttpUrls.USER_INFO_URL, HttpUrls.getRequestBody(hashMap), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // getJSONObject and getString throw JSONException when data or its userinfo key is
                // missing, so showUserInfo is not reached in that case.
                val data = JSONObject(response).getJSONObject("data")
                val userinfo = Gson().fromJson(data.getString("userinfo"), UserInfoResp::class.java)
                showUserInfo(userinfo)
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
                // The finish callback clears both the loading dialog and the refresh spinner,
                // because a load can start from initData, a bind, onActivityResult or a pull.
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            }
        })
    }

    private fun onBindOrUnbundAction(openId: String) {
        showLoading("")
        val hashMap = HashMap<String, String>()
        hashMap["uid"] = getUId().toString()
        hashMap["token"] = getToken()
        hashMap["dx_type"] = mPlatform.toString()
        // An empty id means unbind: type 1 with only uid, token and dx_type. A non-empty id means
        // bind: type 2 plus the platform's own id field. Example: mPlatform 2 with openId "A"
        // sends dx_type 2, type 2 and qq_openid A. Any mPlatform other than 1 or 2 falls into the
        // Weibo branch.
        if (openId.isEmpty()) {
            hashMap["type"] = "1"
        } else {
            hashMap["type"] = "2"
            if (mPlatform == 1) {
                hashMap["unionid"] = unionid
                hashMap["app_wxopenid"] = openId
            } else if (mPlatform == 2) {
                hashMap["qq_openid"] = openId
            } else {
                hashMap["wb_openid"] = openId
            }
        }
        onRequestAction(HttpUrls.USER_BIND_PLATFORM_URL, HttpUrls.getRequestBody(hashMap), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                JSONObject(response)
                showLoading("")
                // The reload starts only from the success callback, so the bind labels change only
                // after the server accepts the request.
                onLoadUserInfoAction()
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    var authListener: UMAuthListener = object : UMAuthListener {
        override fun onStart(platform: SHARE_MEDIA) {}
        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>) {
            HHLog.w(">>三方授权>>>>>>>>>>>>>>>>" + data.toString())
            hideLoading()
            // WeChat reports its id under openid, together with unionid; every other platform is
            // read from the uid key.
            var openId = data["uid"].toString()
            if (platform == SHARE_MEDIA.WEIXIN) {
                openId = data["openid"].toString()
                unionid = data["unionid"].toString()
            }
            HHLog.w("授权成功：$openId")
            // The id is bound to whichever platform mPlatform held when its row was tapped.
            onBindOrUnbundAction(openId)
        }

        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            HHLog.w("授权失败：" + t.message)
            showToast("授权失败")
            hideLoading()
        }

        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            showToast("取消授权")
            hideLoading()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passing every result to UMShareAPI lets the SDK finish an authorization started by
        // getPlatformInfo and report it to authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)

        if (requestCode == 9999) {
            showLoading("")
            onLoadUserInfoAction()
        }
    }

    /**
     * Account deletion: on success it clears all preferences without restoring the agreement flag,
     * unlike logout, then opens the login screen and finishes this one after 500 ms.
     */
    fun onLogOffAction(){
        showLoading("")
        val hashMap = HashMap<String, String>()
        hashMap["uid"] = getUId().toString()
        hashMap["token"] = getToken()
        onRequestAction(HttpUrls.USER_LOGOFF_URL, HttpUrls.getRequestBody(hashMap), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                JSONObject(response)

                SPUtils.clear()
                onIntent(UserLoginAct::class.java)
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        finish()
                    }
                },500)
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_setting
    }

}
