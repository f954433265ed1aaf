/*
 * Withdrawal screen that hosts fragments in withdrawal_container and links a WeChat account to the
 * user. It reads the user's info from the "userInfo" intent extra and right away shows the bound
 * fragment with the balance and username. The fragments call back into it:
 * showUnBoundWeChatFragment adds a fragment that a back press removes, and
 * onWeChatAuthorizationAction runs WeChat authorization, whose result sends the returned uid as
 * wx_openid to the profile edit endpoint and then finishes. Back presses are intercepted and
 * handled in onBackAction.
 */
package com.valtavia.materials.ui.act.user

import com.valtavia.library.utils.log.HHLog
import com.valtavia.materials.R
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.UserInfoResp
import com.valtavia.materials.ui.fragment.user.WalletWithdrawalBindFragment
import com.valtavia.materials.ui.fragment.user.WalletWithdrawalUnboundFragment
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * 提现
 *
 */
class WalletWithdrawalAct : ProAct() {

    /**
     * Only the unbound fragment is kept here; while it is set, back removes it instead of closing
     * the screen.
     */
    var showFragment: ProFragment? = null

    var mUseerInfo: UserInfoResp? = null

    override fun getLayoutId() = R.layout.act_user_wallet_withdrawal

    override fun init() {
        setTitle("提现")
        // With back intercepted, onBackAction chooses between removing showFragment and finishing.
        isInterceptBack(true)
    }

    override fun initListener() {
        // 提现记录
        toolbarRightText.setOnClickListener {
            onIntent(WalletWithdrawalRecordAct::class.java)
        }
    }

    override fun initData() {
        mUseerInfo = getUserInfo()
        // Throws if the "userInfo" extra is missing, because getUserInfo returns null both when
        // there are no extras and when that key is absent.
        showBindWeChatFragment(mUseerInfo!!.balance)
    }

    // 获取传递的用户信息
    private fun getUserInfo() = if (intent.extras != null) intent.extras!!.getSerializable("userInfo") as UserInfoResp? else null

    // 微信是否绑定 还未绑定
    fun showUnBoundWeChatFragment() {
        showFragment = WalletWithdrawalUnboundFragment(mUseerInfo)
        addContainerFragement(R.id.withdrawal_container, showFragment)
    }

    // 微信是否绑定 已经绑定
    fun showBindWeChatFragment(total: Double) {
        // This fragment is not stored in showFragment, so a back press while it alone is showing
        // finishes the activity.
        addContainerFragement(R.id.withdrawal_container, WalletWithdrawalBindFragment(total, mUseerInfo!!.username))
    }

    // 微信是否绑定 提现成功
    fun showWithdrawalSuccessFragment() {
        // No fragment is shown here: it opens the withdrawal record screen and closes this one.
        onIntent(WalletWithdrawalRecordAct::class.java)
        finish()
    }

    // 第三方授权微信事件
    fun onWeChatAuthorizationAction() {
        val mPlatform = SHARE_MEDIA.WEIXIN
        val umShareAPI = UMShareAPI.get(this)
        val isInstall = umShareAPI.isInstall(this, mPlatform)
        HHLog.w("是否安装微信：${isInstall}")
        // Authorization runs only when WeChat is installed; otherwise a toast is shown and no
        // loading appears.
        if (!isInstall) {
            showToast("请下载微信APP")
            return
        }
        showLoading("")
        // Loading stays visible until one of authListener's callbacks hides it.
        UMShareAPI.get(this).getPlatformInfo(this, mPlatform, authListener)
    }

    // 第三方登录 授权回调
    var authListener: UMAuthListener = object : UMAuthListener {

        override fun onStart(platform: SHARE_MEDIA) {}

        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>) {
            // Loading is hidden here and shown again by onEditUserInfoAction for the server call.
            hideLoading()
            // The platform's "uid" entry is what gets saved as the WeChat openId.
            val openId = data["uid"].toString()
            val name = data["name"].toString()
            HHLog.w("授权成功：${openId}")
            // 修改用户信息 微信openId
            onEditUserInfoAction(openId)
        }

        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            HHLog.w("授权失败：${t.message}")
            showToast("授权失败")
            hideLoading()
        }

        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            showToast("取消授权")
            hideLoading()
        }
    }

    // 编辑用户资料 微信openId
    private fun onEditUserInfoAction(openId: String) {
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["wx_openid"] = openId                // 微信openId
        onRequestAction(HttpUrls.USER_INFO_EDIT_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // Only the success path closes the screen; on error, only onRequestFinish runs,
                // which hides the loading.
                onBackWalletAction()
            }

            override fun onRequestError(response: String) {}

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    // 返回钱包页面
    fun onBackWalletAction() {
        finish()
    }

    override fun onBackAction() {
        super.onBackAction()
        // Example: after showUnBoundWeChatFragment, the first back removes that fragment and
        // clears the field, and the next back finishes.
        if (showFragment != null) {
            removeContainerFragement(showFragment)
            showFragment = null
        } else {
            onBackWalletAction()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
