/*
 * Hosts one of several user-related fragments in R.id.content_container, chosen by the int extra
 * "showType". initData maps codes 1, 2, 3, 4, 5, 7, 10 and 11 to a fragment, and any other code
 * leaves the container empty. Codes 1, 2 and 10 also need a serialized UserInfoResp under
 * "userInfo", which getUserInfo reads and which is passed to the fragment's constructor.
 */
package com.valtavia.materials.ui.act.user

import android.os.Bundle
import android.os.Handler
import com.valtavia.materials.R
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.http.resp.UserInfoResp
import com.valtavia.materials.ui.fragment.user.ApplyCompanyFragment
import com.valtavia.materials.ui.fragment.user.SettingVerifyFragment
import com.valtavia.materials.ui.fragment.user.UserCollectionFragment
import com.valtavia.materials.ui.fragment.user.UserCouponFragment
import com.valtavia.materials.ui.fragment.user.UserInfoFragment
import com.valtavia.materials.ui.fragment.user.UserInviteCodeFragment
import com.valtavia.materials.ui.fragment.user.UserRecordFragment
import com.valtavia.materials.ui.fragment.user.UserWalletFragment

/**
 * 用户相关Fragment共用的Act
 */
class UserAct : ProAct() {

    override fun getLayoutId(): Int {
        // Reuses the act_login layout, which must contain content_container for every branch
        // below.
        return R.layout.act_login
    }

    override fun init() {
        //隐藏标题栏
        hideToolbar()
    }

    override fun initListener() {

    }

    override fun initData() {
        when (getShowFragmentType()) {
            // Codes 11, 3, 4, 5 and 7 create their fragments without any user info.
            11 -> {
                /**
                 * 申请企业
                 */
                replaceContainerFragement(
                    R.id.content_container,
                    ApplyCompanyFragment()
                )
            }
            2 -> {
                /**
                 * 我的-个人信息
                 */
                val userInfoResp = getUserInfo()
                // Without user info a toast is shown and the screen closes 1000 ms later. The
                // return skips adding a fragment, so the container stays empty in the meantime.
                if (userInfoResp == null) {
                    showToast("个人信息有误")
                    Handler().postDelayed({
                        finish()
                    }, 1000)
                    return
                }
                replaceContainerFragement(
                    R.id.content_container,
                    UserInfoFragment(userInfoResp)
                )
            }
            1 -> {
                /**
                 * 我的-邀请码
                 */
                val userInfoResp = getUserInfo()
                // Uses the same toast-then-close fallback as code 2, with its own message.
                if (userInfoResp == null) {
                    showToast("邀请码信息有误")
                    Handler().postDelayed({
                        finish()
                    }, 1000)
                    return
                }
                replaceContainerFragement(
                    R.id.content_container,
                    UserInviteCodeFragment(userInfoResp)
                )
            }
            3 -> {
                /**
                 * 我的-我的收藏
                 */
                replaceContainerFragement(
                    R.id.content_container,
                    UserCollectionFragment()
                )
            }
            4 -> {
                /**
                 * 我的-使用记录
                 */
                replaceContainerFragement(
                    R.id.content_container,
                    UserRecordFragment()
                )
            }
            5 -> {
                /**
                 * 我的-优惠卷
                 */
                replaceContainerFragement(
                    R.id.content_container,
                    UserCouponFragment()
                )
            }
            7 -> {
                /**
                 * 我的~钱包
                 */
                replaceContainerFragement(
                    R.id.content_container,
                    UserWalletFragment()
                )
            }
            // Callers must pass userInfo for code 10. There is no fallback here, and a missing
            // value fails at the !! assertion.
            10 -> {
                /**
                 * 实名认证
                 */
                val userInfoResp = getUserInfo()!!
                replaceContainerFragement(
                    R.id.content_container,
                    SettingVerifyFragment(userInfoResp)
                )
            }
        }
    }

    //显示哪个Fragment
    private fun getShowFragmentType(): Int {
        val bundle = intent.extras
        // Extras are required here. A missing "showType" key reads as 0, which no branch matches.
        return bundle!!.getInt("showType")
    }

    //个人信息数据
    private fun getUserInfo(): UserInfoResp? {
        // Missing extras or a missing "userInfo" key both give null, which codes 1 and 2 turn into
        // the toast-and-close path.
        val bundle: Bundle = intent.extras ?: return null
        val serializable = bundle.getSerializable("userInfo") ?: return null
        // The stored object must be a UserInfoResp, and any other type fails this cast.
        return serializable as UserInfoResp
    }
}
