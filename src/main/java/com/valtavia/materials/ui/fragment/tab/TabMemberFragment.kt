/*
 * Shows the signed-in user's member tab: profile, order-count badges, company membership status, a
 * recharge banner, a message badge and a grid of entries that open other screens. Data comes from
 * onLoadUserInfoAction, which requests user info and fills mUserInfo, mHotAdBanner and the badges.
 * The load runs when the tab becomes visible with nothing cached, on pull-to-refresh, and whenever
 * a screen started with request code 8888 returns. Most click handlers send a logged-out user to
 * the login screen first. The message badge is set from a stored unread count, once in initData
 * and again on each "refreshMsg" broadcast received by JPushReceiver.
 */
package com.valtavia.materials.ui.fragment.tab

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import cn.bingoogolapple.badgeview.BGABadgeRelativeLayout

import com.google.gson.Gson
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.app.Apps
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.config.Configs
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.BannerResp
import com.valtavia.materials.http.resp.UserInfoResp
import com.valtavia.materials.ui.act.shop.order.OrderListAct
import com.valtavia.materials.ui.act.tie.TiePersonalAct
import com.valtavia.materials.ui.act.user.AddressListAct
import com.valtavia.materials.ui.act.user.ApplyCompanyResultAct
import com.valtavia.materials.ui.act.user.UserAct
import com.valtavia.materials.ui.act.user.UserCustomerListAct
import com.valtavia.materials.ui.act.user.UserFeedbackAct
import com.valtavia.materials.ui.act.user.UserInvitationCodeAct
import com.valtavia.materials.ui.act.user.UserLoginAct
import com.valtavia.materials.ui.act.user.UserMessageAct
import com.valtavia.materials.ui.act.user.UserProfitAct
import com.valtavia.materials.ui.act.user.UserScanAct
import com.valtavia.materials.ui.act.user.UserSettingAct
import com.valtavia.materials.utils.CallPhoneUtil
import com.valtavia.materials.utils.PermissionPageManagement
import com.valtavia.materials.utils.dialog.ShareDialog
import com.valtavia.materials.utils.dialog.TipsDialog
import com.valtavia.materials.utils.helper.BannerHelper
import com.valtavia.materials.utils.share.Share
import com.valtavia.materials.utils.share.ShareContent
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.util.HashMap

import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

/**
 * 我的模块
 */
class TabMemberFragment : ProFragment() {

    override fun getRootLayoutResID(): Int = R.layout.fragment_home_tab_member

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    /**
     * Besides layout setup, this hides the business panel and the scan icon until showUserInfo
     * decides from is_traveler which one to show. It also registers the receiver that onDestroy
     * later unregisters.
     */
    override fun initView() {
        val titleBar: LinearLayout = requireView().findViewById(R.id.titleBar)
        // Adds getStatusBarHeight() plus 14dp as top padding on the title bar.
        titleBar.setPadding(0, this.getStatusBarHeight() + Apps.dp2px(14f), 0, 0)
        initRefreshView()
        val businessLayout: LinearLayout = requireView().findViewById(R.id.business_layout)
        businessLayout.visibility = View.GONE
        val imgScan: ImageView = requireView().findViewById(R.id.img_scan)
        imgScan.visibility = View.GONE
        val msgLayout: BGABadgeRelativeLayout = requireView().findViewById(R.id.msg_layout)
        // The receiver keeps only the badge view, so it can update the message dot without holding
        // the fragment.
        mReceiver = JPushReceiver(msgLayout)
        requireContext().registerReceiver(mReceiver, IntentFilter("refreshMsg"))
    }

    /**
     * Request code passed to EasyPermissions for the phone permission. onPermissionsGranted and
     * onPermissionsDenied tell the two requests apart by this value and CAMERA_CODE.
     */
    private val CALL_PHONE_CODE = 1000
    private val permissionsGroup = arrayOf("android.permission.CALL_PHONE")

    /**
     * Request code for the camera permission that guards the scan screen.
     */
    private val CAMERA_CODE = 2000
    private val permissionsCamera = arrayOf("android.permission.CAMERA")

    /**
     * Every handler here looks its view up again through requireView(), so this must run after the
     * fragment's view exists. Several entries open UserAct with a different showType value (2, 3,
     * 4, 5, 7 and 11 in this file), and some also pass the cached mUserInfo, which is null until
     * the first load succeeds.
     */
    override fun initListener() {
        val imgUserHead: ImageView = requireView().findViewById(R.id.image_user_head)
        imgUserHead.setOnClickListener(onUserInfoListener)

        val textUserName: BoldTextView = requireView().findViewById(R.id.text_username)
        textUserName.setOnClickListener(onUserInfoListener)

        val couponLayout: LinearLayout = requireView().findViewById(R.id.coupon_layout)
        couponLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!isLogin) {
                    onIntent(UserLoginAct::class.java)
                    return
                }
                // showType 5 together with the cached user info; a logged-in user who taps before
                // the first load finishes sends a null userInfo.
                val bundle: Bundle? = Bundle()
                bundle!!.putInt("showType", 5)
                bundle.putSerializable("userInfo", mUserInfo)
                onIntent(UserAct::class.java, bundle)
            }
        })

        val addressLayout: LinearLayout = requireView().findViewById(R.id.address_layout)
        addressLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!isLogin) {
                    onIntent(UserLoginAct::class.java)
                    return
                }
                onIntent(AddressListAct::class.java)
            }
        })

        val walletLayout: RelativeLayout = requireView().findViewById(R.id.wallet_layout)
        walletLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!isLogin) {
                    onIntent(UserLoginAct::class.java)
                    return
                }
                val bundle: Bundle? = Bundle()
                bundle!!.putInt("showType", 7)
                bundle.putSerializable("userInfo", mUserInfo)
                onIntent(UserAct::class.java, bundle)
            }
        })

        val imgRechargeBanner: ImageView = requireView().findViewById(R.id.img_recharge_banner)
        imgRechargeBanner.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The banner is hidden until a load returns an ad, so a tap before then has
                // nothing to act on; BannerHelper dispatches on the ad's linktype and url.
                if (mHotAdBanner == null) return
                val bannerHelper = BannerHelper(this@TabMemberFragment.context)
                bannerHelper.startAction(mHotAdBanner!!.linktype, mHotAdBanner!!.url)
            }
        })

        val personalLayout: LinearLayout = requireView().findViewById(R.id.personal_layout)
        personalLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!isLogin) {
                    onIntent(UserLoginAct::class.java)
                    return
                }
                val bundle: Bundle? = Bundle()
                // Opens the personal page for the signed-in user's own id.
                bundle!!.putInt("userId", uId)
                onIntent(TiePersonalAct::class.java, bundle)
            }
        })

        val imgSetting: ImageView = requireView().findViewById(R.id.img_setting)
        imgSetting.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!isLogin) {
                    onIntent(UserLoginAct::class.java)
                    return
                }
                val bundle: Bundle? = Bundle()
                bundle!!.putSerializable("userInfo", mUserInfo)
                // Request code 8888 makes onActivityResult reload user info when settings closes,
                // whatever result it returns.
                onIntentForResult(UserSettingAct::class.java, bundle, 8888)
            }
        })

        val msgLayout: BGABadgeRelativeLayout = requireView().findViewById(R.id.msg_layout)
        msgLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!isLogin) {
                    onIntent(UserLoginAct::class.java)
                    return
                }
                onIntent(UserMessageAct::class.java)
            }
        })

        val customerLayout: LinearLayout = requireView().findViewById(R.id.customer_layout)
        customerLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!isLogin) {
                    onIntent(UserLoginAct::class.java)
                    return
                }
                onIntent(UserCustomerListAct::class.java)
            }
        })

        val orderAllLayout: MediumTextView = requireView().findViewById(R.id.order_all_layout)
        orderAllLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The five order entries pass orderType 0 to 4 into onIntentOrder, which performs
                // the login check for all of them.
                onIntentOrder(0)
            }
        })

        val orderDfkLayout: LinearLayout = requireView().findViewById(R.id.order_dfk_layout)
        orderDfkLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onIntentOrder(1)
            }
        })

        val orderDfhLayout: LinearLayout = requireView().findViewById(R.id.order_dfh_layout)
        orderDfhLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onIntentOrder(2)
            }
        })

        val orderDshLayout: LinearLayout = requireView().findViewById(R.id.order_dsh_layout)
        orderDshLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onIntentOrder(3)
            }
        })

        val orderDpjLayout: LinearLayout = requireView().findViewById(R.id.order_dpj_layout)
        orderDpjLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onIntentOrder(4)
            }
        })

        val collectionLayout: RelativeLayout = requireView().findViewById(R.id.collection_layout)
        collectionLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!isLogin) {
                    onIntent(UserLoginAct::class.java)
                    return
                }
                val bundle: Bundle? = Bundle()
                bundle!!.putInt("showType", 3)
                onIntent(UserAct::class.java, bundle)
            }
        })

        val recordLayout: RelativeLayout = requireView().findViewById(R.id.record_layout)
        recordLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!isLogin) {
                    onIntent(UserLoginAct::class.java)
                    return
                }
                val bundle: Bundle? = Bundle()
                bundle!!.putInt("showType", 4)
                onIntent(UserAct::class.java, bundle)
            }
        })

        val chatLayout: RelativeLayout = requireView().findViewById(R.id.chat_layout)
        chatLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!isLogin) {
                    onIntent(UserLoginAct::class.java)
                    return
                }
                // If the phone permission is already held, the dialog opens at once; otherwise the
                // request's result reaches onPermissionsGranted or onPermissionsDenied with
                // CALL_PHONE_CODE.
                if (hasLocationAndContactsPermissions(*permissionsGroup)) {
                    showCallPhoneDialog()
                } else {
                    EasyPermissions.requestPermissions(
                        this@TabMemberFragment,
                        "请求拨打电话",
                        CALL_PHONE_CODE,
                        *permissionsGroup
                    )
                }
            }
        })

        val feedbackLayout: RelativeLayout = requireView().findViewById(R.id.feedback_layout)
        feedbackLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!isLogin) {
                    onIntent(UserLoginAct::class.java)
                    return
                }
                onIntent(UserFeedbackAct::class.java)
            }
        })

        val applyCompanyLayout: RelativeLayout = requireView().findViewById(R.id.apply_company_layout)
        applyCompanyLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!isLogin) {
                    onIntent(UserLoginAct::class.java)
                    return
                }
                // Status 0 opens the company application form (showType 11), and 1–3 open the
                // result screen. Any other value, or no user info loaded yet, does nothing. Both
                // paths use request code 8888, so the status is reloaded on return.
                when (mUserInfo?.company_status) {
                    0 -> {
                        val bundle: Bundle? = Bundle()
                        bundle!!.putInt("showType", 11) //11.申请公司会员
                        onIntentForResult(UserAct::class.java, bundle, 8888)
                    }
                    1, 2, 3 -> {
                        onIntentForResult(ApplyCompanyResultAct::class.java, null, 8888)
                    }
                }
            }
        })

        val imgScan: ImageView = requireView().findViewById(R.id.img_scan)
        imgScan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isLogin) {
                    onIntent(UserLoginAct::class.java)
                    return
                }
                // Same pattern as the hotline entry, with CAMERA_CODE routing a later grant
                // straight to the scan screen.
                if (hasLocationAndContactsPermissions(*permissionsCamera)) {
                    onIntent(UserScanAct::class.java)
                } else {
                    EasyPermissions.requestPermissions(
                        this@TabMemberFragment,
                        "打开相机",
                        CAMERA_CODE,
                        *permissionsCamera
                    )
                }
            }
        })

        val profitLayout: LinearLayout = requireView().findViewById(R.id.profit_layout)
        profitLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Unlike most entries, the profit, invitation-code and share entries do not check
                // isLogin, so they can open with a null userInfo.
                val bundle: Bundle? = Bundle()
                bundle!!.putSerializable("userInfo", mUserInfo)
                onIntent(UserProfitAct::class.java, bundle)
            }
        })

        //邀请码
        val qrcodeLayout: LinearLayout = requireView().findViewById(R.id.qrcode_layout)
        qrcodeLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle: Bundle? = Bundle()
                bundle!!.putSerializable("userInfo", mUserInfo)
                onIntent(UserInvitationCodeAct::class.java, bundle)
            }
        })

        val invitationLayout: LinearLayout = requireView().findViewById(R.id.invitation_layout)
        invitationLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ShareDialog(context, object : ShareDialog.OnClick {
                    override fun click(view: View) {
                        // Without loaded user info the invite code falls back to the literal shown
                        // here.
                        val invit_code: String =
                            if (mUserInfo != null) mUserInfo!!.invit_code else ""
                        // The tapped view in the share dialog picks the share type: the wx_layout
                        // view gives 1 and any other view gives 2.
                        val type = if (view.id == R.id.wx_layout) 1 else 2
                        val shareContent = ShareContent().apply {
                            this.title = "邀请好友领福利"
                            this.content = ""
                            this.url =
                                HttpUrls.SHARE_URL + invit_code
                            this.picUrl = ""
                            this.type = 1
                        }
                        Share.shareAction(requireContext(), shareContent, type)
                    }
                }).show()
            }
        })
    }

    /**
     * Shows the hotline number from kefuMobile and dials it only when the confirm view is tapped;
     * any other view just closes the dialog. The text setters run after show().
     */
    fun showCallPhoneDialog() {
        val dialog = TipsDialog(this@TabMemberFragment.context, object : TipsDialog.OnClick {
            override fun click(view: View) {
                when (view.id) {
                    R.id.tv_confirm -> {
                        CallPhoneUtil.callPhoneToDial(this@TabMemberFragment.context, kefuMobile)
                    }
                }
            }
        })
        dialog.show()
        dialog.setTipsTitle("客服热线")
        dialog.setTips(kefuMobile)
        dialog.setCancelText("取消")
        dialog.setConfirmText("确认")
    }

    /**
     * Called after EasyPermissions reports a grant. It resumes the action that asked: the hotline
     * dialog for code 1000, the scan screen for code 2000.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        if (requestCode == CALL_PHONE_CODE) {
            showCallPhoneDialog()
            return
        }

        if (requestCode == CAMERA_CODE) {
            onIntent(UserScanAct::class.java)
            return
        }
    }

    /**
     * Picks a message by request code and shows a dialog whose confirm button opens the system
     * settings page.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsDenied(requestCode, perms)
        val tips: String = if (requestCode == CALL_PHONE_CODE) {
            "请在设置-应用-材易购-权限管理中开启拨打电话权限，否则可能会影响功能体验"
        } else if (requestCode == CAMERA_CODE) {
            "请在设置-应用-材易购-权限管理中开启相机权限，否则可能会影响功能体验"
        } else {
            ""
        }
        showPermissionsDeniedDialog(tips)
    }

    override fun initData() {
        isShowPointBadge()
    }

    /**
     * Loads user info only when logged in with nothing cached. Later visits reuse mUserInfo, and
     * fresh data then comes from pull-to-refresh or a return with code 8888.
     */
    override fun onVisibleToUser() {
        super.onVisibleToUser()
        if (mUserInfo == null && isLogin) {
            showLoading("")
            onLoadUserInfoAction()
        }

        // A logged-out user sees the login prompt in place of the name, and the recharge banner is
        // hidden.
        if (!isLogin) {
            val textUserName: BoldTextView = requireView().findViewById(R.id.text_username)
            textUserName.text = "点击登录/注册"
            val imgRechargeBanner: ImageView = requireView().findViewById(R.id.img_recharge_banner)
            imgRechargeBanner.visibility = View.GONE
        }
    }

    /**
     * Load-more is turned off, so the only gesture is pull-down, which reloads user info without
     * the loading dialog; onRequestFinish ends the refresh animation.
     */
    private fun initRefreshView() {
        val smartRefresh: SmartRefreshLayout = requireView().findViewById(R.id.refreshLayout)
        smartRefresh.setEnableLoadMore(false)
        smartRefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                onLoadUserInfoAction()
            }
        })
    }

    /**
     * Shared by the avatar and the name text. A logged-in user opens UserAct with showType 2 under
     * request code 8888, so profile edits are reloaded on return.
     */
    private val onUserInfoListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            if (!isLogin) {
                onIntent(UserLoginAct::class.java)
                return
            }
            val bundle: Bundle? = Bundle()
            bundle!!.putInt("showType", 2)
            bundle.putSerializable("userInfo", mUserInfo)
            onIntentForResult(UserAct::class.java, bundle, 8888)
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside touch, so the user leaves it only through
     * one of its buttons.
     */
    fun showPermissionsDeniedDialog(tips: String) {
        val dialog = TipsDialog(this@TabMemberFragment.context, object : TipsDialog.OnClick {
            override fun click(view: View) {
                when (view.id) {
                    R.id.tv_confirm -> {
                        // This cast requires the hosting activity to be a ProAct; any other host
                        // throws here.
                        PermissionPageManagement.goToSetting(this@TabMemberFragment.context as ProAct)
                    }
                }
            }
        })
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        dialog.setTipsTitle("温馨提示")
        dialog.setTips(tips)
    }

    /**
     * Both fields are written only by a successful user-info load. mHotAdBanner gates the banner's
     * click, and mUserInfo is handed to other screens and decides the company-entry routing.
     */
    var mHotAdBanner: BannerResp? = null
    var mUserInfo: UserInfoResp? = null
    /**
     * Posts uid and token to USER_INFO_URL. On success it fills the order badges, replaces
     * mUserInfo, renders it and shows or hides the recharge banner. onRequestFinish hides the
     * loading dialog and stops the pull-to-refresh in every case, so callers may show loading
     * before calling this.
     */
    private fun onLoadUserInfoAction() {
        val map: MutableMap<String, String>? = HashMap()
        map!!["uid"] = uId.toString()
        map["token"] = token
        onRequestAction(
            HttpUrls.USER_INFO_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, response: String) {

                    // All fields below come from the response's "data" object. getInt and
                    // getString throw if a key is missing, while optString does not.
                    val jObject = JSONObject(response).getJSONObject("data")

                    //待支付类型
                    val dzf_num = jObject.getInt("dzf_num")
                    // Each order badge follows the same rule: a count of 0 hides it and any other
                    // count shows as text, so dzf_num 3 shows "3".
                    if (dzf_num == 0) {
                        val dfkLayout: BGABadgeRelativeLayout = requireView().findViewById(R.id.dfk_layout)
                        dfkLayout.hiddenBadge()
                    } else {
                        val dfkLayout: BGABadgeRelativeLayout = requireView().findViewById(R.id.dfk_layout)
                        dfkLayout.showTextBadge(dzf_num.toString())
                    }

                    //待发货
                    val dfh_num = jObject.getInt("dfh_num")
                    if (dfh_num == 0) {
                        val dfhLayout: BGABadgeRelativeLayout = requireView().findViewById(R.id.dfh_layout)
                        dfhLayout.hiddenBadge()
                    } else {
                        val dfhLayout: BGABadgeRelativeLayout = requireView().findViewById(R.id.dfh_layout)
                        dfhLayout.showTextBadge(dfh_num.toString())
                    }

                    //待收货
                    val dsh_num = jObject.getInt("dsh_num")
                    if (dsh_num == 0) {
                        val dshLayout: BGABadgeRelativeLayout = requireView().findViewById(R.id.dsh_layout)
                        dshLayout.hiddenBadge()
                    } else {
                        val dshLayout: BGABadgeRelativeLayout = requireView().findViewById(R.id.dsh_layout)
                        dshLayout.showTextBadge(dsh_num.toString())
                    }

                    //待评价
                    val dpj_num = jObject.getInt("dpj_num")
                    if (dpj_num == 0) {
                        val dpjLayout: BGABadgeRelativeLayout = requireView().findViewById(R.id.dpj_layout)
                        dpjLayout.hiddenBadge()
                    } else {
                        val dpjLayout: BGABadgeRelativeLayout = requireView().findViewById(R.id.dpj_layout)
                        dpjLayout.showTextBadge(dpj_num.toString())
                    }

                    //售后/退款
                    jObject.getInt("shz_num")

                    // The parsed user object is replaced on every load, so the two notes copied
                    // into it after showUserInfo must be set again each time; screens that receive
                    // "userInfo" then carry them.
                    mUserInfo =
                        Gson().fromJson(jObject.getString("userinfo"), UserInfoResp::class.java)
                    showUserInfo(mUserInfo)
                    jObject.getInt("unread_msg_num")
                    val yqm_explain = jObject.getString("yqm_rule_desc")
                    val withdrawal_explain = jObject.getString("withdrawal_remark")
                    //邀请注册说明
                    mUserInfo!!.yqm_rule_desc = yqm_explain
                    //提现说明
                    mUserInfo!!.withdrawal_remark = withdrawal_explain

                    // Any earlier ad is replaced; when the parse gives null, the banner is hidden
                    // and its click does nothing.
                    mHotAdBanner =
                        Gson().fromJson(
                            jObject.optString("chongzhi_ad"),
                            BannerResp::class.java
                        )
                    if (mHotAdBanner != null) {
                        val imgRechargeBanner: ImageView = requireView().findViewById(R.id.img_recharge_banner)
                        imgRechargeBanner.visibility = View.VISIBLE
                        ImageUtil.getInstance()
                            .loadImage(
                                context,
                                requireView().findViewById<ImageView>(R.id.img_recharge_banner),
                                mHotAdBanner!!.imgurl
                            )
                    } else {
                        val imgRechargeBanner: ImageView = requireView().findViewById(R.id.img_recharge_banner)
                        imgRechargeBanner.visibility = View.GONE
                    }
                }

                override fun onRequestError(error: String?) {
                }

                // Runs after both success and error, so the loading dialog and refresh indicator
                // are always cleared.
                override fun onRequestFinish() {
                    hideLoading()
                    val smartRefresh: SmartRefreshLayout = requireView().findViewById(R.id.refreshLayout)
                    smartRefresh.finishRefresh()
                }
            })
    }

    /**
     * A null user shows an error toast and leaves the screen as it was. Otherwise it sets the name
     * and avatar through setNickName and setUserHeader, loads the circular avatar, and fills the
     * company status and salesperson panel.
     */
    private fun showUserInfo(userinfo: UserInfoResp?) {
        if (userinfo == null) {
            showToast("会员信息有误")
            return
        }
        setNickName(userinfo.username)
        setUserHeader(userinfo.head_img)
        // activity!! requires the fragment to be attached when the response arrives.
        ImageUtil.getInstance().loadCircleImage(
            activity!!,
            requireView().findViewById<ImageView>(R.id.image_user_head),
            userinfo.head_img,
            0
        )

        val textUserName: BoldTextView = requireView().findViewById(R.id.text_username)
        textUserName.text = userinfo.username

        val textKefuMoblie: MediumTextView = requireView().findViewById(R.id.text_kefu_moblie)
        // This shows the same number the hotline dialog dials, read through kefuMobile.
        textKefuMoblie.text = kefuMobile
        //0未申请成为企业会员  1：审核通过 2：审核中 3审核失败
        when (userinfo.company_status) {
            // Statuses 1 and 2 use the blue color and 3 the red one. A value outside 0 to 3 leaves
            // the previous text and color unchanged.
            1 -> {
                requireView().findViewById<MediumTextView>(R.id.text_company_status).setTextColor(
                    Color.parseColor(
                        "#5C8FED"
                    )
                )
                val textCompanyStatus: MediumTextView = requireView().findViewById(R.id.text_company_status)
                textCompanyStatus.text = "审核通过"
            }

            2 -> {
                requireView().findViewById<MediumTextView>(R.id.text_company_status).setTextColor(
                    Color.parseColor(
                        "#5C8FED"
                    )
                )
                val textCompanyStatus: MediumTextView = requireView().findViewById(R.id.text_company_status)
                textCompanyStatus.text = "审核中"
            }

            3 -> {
                requireView().findViewById<MediumTextView>(R.id.text_company_status).setTextColor(
                    Color.parseColor(
                        "#F05858"
                    )
                )
                val textCompanyStatus: MediumTextView = requireView().findViewById(R.id.text_company_status)
                textCompanyStatus.text = "审核失败"
            }

            // Only the text is cleared, so the color from an earlier status stays.
            0 -> {
                //未申请企业会员
                val textCompanyStatus: MediumTextView = requireView().findViewById(R.id.text_company_status)
                textCompanyStatus.text = ""
            }
        }

        //是否是业务员 0：不是业务员 1：是业务员
        if (userinfo.is_traveler == 0) {
            // is_traveler 0 hides the business panel and shows the scan icon. Any other value does
            // the reverse, so the scan entry appears only for users with is_traveler 0.
            val businessLayout: LinearLayout = requireView().findViewById(R.id.business_layout)
            businessLayout.visibility = View.GONE
            val imgScan: ImageView = requireView().findViewById(R.id.img_scan)
            imgScan.visibility = View.VISIBLE
        } else {
            val businessLayout: LinearLayout = requireView().findViewById(R.id.business_layout)
            businessLayout.visibility = View.VISIBLE
            // The prefix has no "(", so indexOf always finds the one before the name. With
            // username "Li", content is 11 characters long, start is 7, and "(Li)" in [7, 11)
            // turns gray.
            val content = "业务员工作台 (" + userinfo.username + ")"
            val start = content.indexOf("(")
            val spannableString = SpannableString(content)
            // The span is inclusive at its start, so text inserted at index 7 would take on the
            // gray color.
            spannableString.setSpan(
                ForegroundColorSpan(Color.parseColor("#999999")),
                start,
                content.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            val textUserName2: BoldTextView = requireView().findViewById(R.id.text_username2)
            textUserName2.setMovementMethod(LinkMovementMethod.getInstance())
            requireView().findViewById<BoldTextView>(R.id.text_username2).setLinkTextColor(Color.parseColor("#00000000"))
            textUserName2.text = spannableString
            val imgScan: ImageView = requireView().findViewById(R.id.img_scan)
            imgScan.visibility = View.GONE
        }
    }

    /**
     * Shared by the five order entries: it checks login, then opens the order list with the given
     * orderType under code 8888, so the order badges are refreshed on return.
     */
    fun onIntentOrder(orderType: Int) {
        if (!isLogin) {
            onIntent(UserLoginAct::class.java)
            return
        }
        val bundle: Bundle? = Bundle()
        bundle!!.putInt("orderType", orderType)
        onIntentForResult(OrderListAct::class.java, bundle, 8888)
    }

    /**
     * Any screen started with 8888 triggers a full reload with the loading dialog, whatever
     * resultCode it returns; other request codes are ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 8888) {
            showLoading("")
            onLoadUserInfoAction()
        }
    }

    /**
     * Cancels pending requests so no callback reaches the destroyed view, then unregisters the
     * receiver registered in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
        requireContext().unregisterReceiver(mReceiver)
    }

    /**
     * Set in initView and read in onDestroy.
     */
    var mReceiver: JPushReceiver? = null

    /**
     * A nested class without a fragment reference; it only toggles the badge on the view it was
     * given.
     */
    class JPushReceiver(msgLayout: BGABadgeRelativeLayout) : BroadcastReceiver() {
        var mPointBadgeLayout: BGABadgeRelativeLayout = msgLayout

        /**
         * The broadcast's extras are ignored. The stored unread count decides the badge, so
         * whoever sends "refreshMsg" must store the count under UNREAD_NUM first.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            val unreadNum: Int = SPUtils[Configs.BaseKey.UNREAD_NUM, 0] as Int
            HHLog.d("需要更新首页消息通知提示$unreadNum")
            if (unreadNum > 0) {
                mPointBadgeLayout.showCirclePointBadge()
            } else {
                mPointBadgeLayout.hiddenBadge()
            }
        }
    }

    /**
     * Applies the same unread-count rule as JPushReceiver once at setup: a count above 0 shows a
     * dot, and 0 or less hides it.
     */
    private fun isShowPointBadge() {
        val unreadNum: Int = SPUtils[Configs.BaseKey.UNREAD_NUM, 0] as Int
        if (unreadNum > 0) {
            val msgLayout: BGABadgeRelativeLayout = requireView().findViewById(R.id.msg_layout)
            msgLayout.showCirclePointBadge()
        } else {
            val msgLayout: BGABadgeRelativeLayout = requireView().findViewById(R.id.msg_layout)
            msgLayout.hiddenBadge()
        }
    }
}
