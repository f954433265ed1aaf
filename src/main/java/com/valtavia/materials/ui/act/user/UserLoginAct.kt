/*
 * Hosts the login screen: a user already marked as logged in is sent straight to HomeTabAct,
 * otherwise LoginCodeFragment fills the content container and other fragments can replace it.
 * Third-party login runs through the Umeng share SDK: onLoginOtherAction picks WeChat, QQ or Sina,
 * authListener receives the platform's user data, and onOtherLoginAction posts it to the server.
 * The reply either completes login through onLoginSuccess, which saves the user fields with
 * SPUtils, sets the JPush alias and opens HomeTabAct, or swaps in LoginBindPhoneFragment. mType,
 * mOpenId and mNickName keep the last third-party identity so that fragment can receive it.
 */
package com.valtavia.materials.ui.act.user

import android.content.Intent
import android.os.Handler

import cn.jpush.android.api.JPushInterface

import com.google.gson.Gson
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.log.HHLog
import com.valtavia.materials.R
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.config.Configs
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.UserInfoResp
import com.valtavia.materials.ui.act.tab.HomeTabAct
import com.valtavia.materials.ui.fragment.user.LoginBindPhoneFragment
import com.valtavia.materials.ui.fragment.user.LoginCodeFragment
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA

import java.util.HashMap

import org.json.JSONObject

class UserLoginAct : ProAct() {
    override fun getLayoutId() = R.layout.act_login
    /**
     * These three stay at 0 and empty until onOtherLoginAction sets them; mType is 1 for WeChat, 2
     * for QQ and 3 for any other platform.
     */
    var mType = 0
    var mOpenId = ""
    var mNickName = ""

    override fun init() {
        hideToolbar()
        if (isLogin()){
            onIntent(HomeTabAct::class.java)
            // HomeTabAct is started first, and this activity finishes half a second later rather
            // than at once.
            Handler().postDelayed({
                finish()
            }, 500)
            return
        }
        addContainerFragement(R.id.content_container, LoginCodeFragment(false))
    }

    override fun initListener() {}

    override fun initData() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is forwarded to the Umeng SDK; without it, authorizations that come back
        // through another app's activity would not reach authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    fun onReplaceContainerFragement(fragment: ProFragment) {
        replaceContainerFragement(R.id.content_container, fragment)
    }

    fun onLoginSuccess(userInfo: UserInfoResp) {
        closeAllactivity(UserLoginAct::class.java)
        // Every user field is written before HomeTabAct is started.
        SPUtils.put(Configs.BaseKey.isLogin, true)
        SPUtils.put(Configs.BaseKey.USER_PHONE, userInfo.mobile)
        SPUtils.put(Configs.BaseKey.UID, userInfo.uid)
        SPUtils.put(Configs.BaseKey.TOKEN, userInfo.token)
        SPUtils.put(Configs.BaseKey.USER_NAME, userInfo.username)
        SPUtils.put(Configs.BaseKey.INVITE_CODE, userInfo.invit_code)
        SPUtils.put(Configs.BaseKey.KEFU_PHONE, userInfo.kefu_mobile)
        setJPushAlias()
        onIntent(HomeTabAct::class.java)
        Handler().postDelayed({
            finish()
        }, 500)
    }

    private fun setJPushAlias() {
        HHLog.w(">>>>>>>>设置别名：${getDeviceIdWithoutDashes()}")
        // The alias is the dashless device ID, the same value sent as phone_unique in third-party
        // login; 1000 is the JPush sequence argument.
        JPushInterface.setAlias(this, 1000, getDeviceIdWithoutDashes())
    }

    fun onLoginOtherAction(vId: Int) {
        initSDK()
        var config = UMShareConfig()
        // Asks the SDK to authorize again on each getPlatformInfo call before returning user info.
        config.isNeedAuthOnGetUserInfo(true)
        UMShareAPI.get(this).setShareConfig(config)
        // Any view ID other than the WeChat and QQ rows falls through to Sina.
        if (vId == R.id.linear_wei) {
            onWeChatAuthorizationAction()
        } else if (vId == R.id.linear_qq) {
            onQQAuthorizationAction()
        } else {
            onSinaAuthorizationAction()
        }
    }

    fun onWeChatAuthorizationAction() {
        var isInstallWeixin = UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)
        HHLog.w("是否安装微信：${isInstallWeixin}")
        if (!isInstallWeixin) {
            showToast("请下载微信APP")
            return
        }
        showLoading("")
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener)
    }

    fun onQQAuthorizationAction() {
        // Unlike the WeChat and Sina paths, the install check here is only logged, and
        // authorization proceeds either way.
        HHLog.w("是否安装QQ：${UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.QQ)}")
        showLoading("")
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener)
    }

    fun onSinaAuthorizationAction() {
        var isInstallWeibo = UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.SINA)
        HHLog.w("是否安装微博：${isInstallWeibo}")
        if (!isInstallWeibo) {
            showToast("请下载微博APP")
            return
        }
        showLoading("")
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.SINA, authListener)
    }

    var authListener: UMAuthListener = object : UMAuthListener {
        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>) {
            hideLoading()
            // toString() on a missing key gives the text "null", not an empty string.
            var openId = data["uid"].toString()
            var nickName = data["name"].toString()
            HHLog.w("授权成功：${openId}")
            // Platform maps to mType as WEIXIN 1, QQ 2, anything else 3, and WeChat takes its ID
            // from openid instead of uid; for example, a QQ login calls onOtherLoginAction(2, uid,
            // name).
            if (platform == SHARE_MEDIA.WEIXIN) {
                mType = 1
                openId = data["openid"].toString()
            }  else if (platform == SHARE_MEDIA.QQ) {
                mType = 2
            } else {
                mType = 3
            }
            onOtherLoginAction(mType, openId, nickName)
        }

        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            showToast("取消授权")
            hideLoading()
        }

        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            HHLog.w("授权失败：${t.message}")
            showToast("授权失败")
            hideLoading()
        }

        override fun onStart(platform: SHARE_MEDIA) {}
    }

    private fun onOtherLoginAction(
        type: Int,
        openId: String,
        nickName: String
    ) {
        // Stored so the 202 branch below can hand the same identity to LoginBindPhoneFragment.
        mType = type
        mNickName = nickName
        mOpenId = openId
        showLoading("")
        val bodyParams = HashMap<String, String>()
        bodyParams["three_type"] = mType.toString()
        bodyParams["username"] = nickName
        // The openid goes under a key chosen by type: 1 wx_openid, 2 qq_openid, anything else
        // wb_openid.
        if (type == 1) {
            bodyParams["wx_openid"] = openId
        } else if (type == 2) {
            bodyParams["qq_openid"] = openId
        } else {
            bodyParams["wb_openid"] = openId
        }
        bodyParams["phone_unique"] = getDeviceIdWithoutDashes()
        onRequestAction(
            HttpUrls.LOGIN_OTHER_URL,
            HttpUrls.getRequestBody(bodyParams),
            object : IRequestCallback {
                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestError(response: String) {
                }

                override fun onRequestSuccess(
                    msg: String,
                    response: String
                ) {
                    val jsonObject = JSONObject(response)
                    // The body's own code picks the outcome: 200 logs in, 202 moves to phone
                    // binding, 203 only shows the message, and any other code does nothing.
                    val code = jsonObject.getInt("code")
                    if (code == 200) {
                        showToast(msg)
                        // The data field is parsed into the UserInfoResp whose fields
                        // onLoginSuccess saves.
                        val userInfo =
                            Gson().fromJson(jsonObject.getString("data"), UserInfoResp::class.java)
                        onLoginSuccess(userInfo)
                    } else if (code == 202) {
                        // the account still needs a bound phone number
                        onReplaceContainerFragement(
                            LoginBindPhoneFragment(
                                mType, mOpenId, mNickName
                            )
                        )
                    } else if (code == 203) {
                        showToast(msg)
                    }
                }

            })
    }

    fun onQueryXieYi(type: Int) {
        // Delegates directly to onLoadAuthInfoAction with the same type.
        onLoadAuthInfoAction(type)
    }

}
