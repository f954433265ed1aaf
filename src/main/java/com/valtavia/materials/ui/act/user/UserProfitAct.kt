/*
 * Shows the user's invitation records and profit records as two tabs that swap fragments in one
 * container, plus a share action that builds an invitation link. initData creates both fragments
 * and shows the invitation tab. The tab handlers update mShowIndex, the fonts and the cursors, and
 * pull-to-refresh forwards to whichever fragment mShowIndex selects. The scan entry requests the
 * camera permission under request code 8888 and opens the scan screen either directly or once the
 * permission is granted.
 */
package com.valtavia.materials.ui.act.user

import android.Manifest
import android.graphics.Typeface
import android.view.View
import com.valtavia.materials.R
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.UserInfoResp
import com.valtavia.materials.ui.fragment.user.UserInvitationRecordFragment
import com.valtavia.materials.ui.fragment.user.UserProfitRecordFragment
import com.valtavia.materials.utils.PermissionPageManagement
import com.valtavia.materials.utils.dialog.ShareDialog
import com.valtavia.materials.utils.dialog.TipsDialog
import com.valtavia.materials.utils.share.Share
import com.valtavia.materials.utils.share.ShareContent
import kotlinx.android.synthetic.main.act_user_profit.*
import pub.devrel.easypermissions.EasyPermissions

class UserProfitAct : ProAct() {

    /**
     * 0 selects the invitation tab and 1 the profit tab. The refresh listener reads this value to
     * choose which fragment reloads.
     */
    var mShowIndex = 0
    var mInvitFragment: UserInvitationRecordFragment? = null
    var mProfitFragment: UserProfitRecordFragment? = null

    private val permissionsGroup = arrayOf(Manifest.permission.CAMERA)

    var boldTypeface : Typeface? = null
    var mediumTypeface : Typeface? = null

    override fun init() {
        boldTypeface = Typeface.createFromAsset(assets,"fonts/bold.TTF")
        mediumTypeface = Typeface.createFromAsset(assets,"fonts/medium.TTF")

        // Top padding equal to the status bar height keeps the title bar below the status bar.
        titleBar_layout.setPadding(0,getStatusBarHeight(),0,0)//设置状态栏高度

        initRefreshView()

        scan_layout.visibility = View.GONE
    }

    override fun initListener() {
        imgBack.setOnClickListener{finish()}

        scan_layout.setOnClickListener {
            // If the permission is already held, the scan screen opens at once. Otherwise
            // EasyPermissions asks for it, and onPermissionsGranted or onPermissionsDenied
            // continues with the same code 8888.
            if(hasLocationAndContactsPermissions(*permissionsGroup)){
                onIntentForResult(UserScanAct::class.java,  null,8888)
            }else{
                EasyPermissions.requestPermissions(this,"打开相机",8888,*permissionsGroup)
            }
        }

        img_share.setOnClickListener {
            ShareDialog(getContext(),object :ShareDialog.OnClick{
                override fun click(view: View) {
                    // Without a userInfo extra the invitation code is empty, so the shared link is
                    // just the share URL prefix.
                    val invitCode = if(getUserInfo() != null) getUserInfo()!!.getInvit_code() else ""
                    // wx_layout gives share type 1. Any other button gives 2.
                    val  shareType = if(view.id == R.id.wx_layout) 1 else 2
                    val shareContent = ShareContent()
                    shareContent.setTitle("邀请好友领福利")
                    shareContent.setContent("")
                    shareContent.setUrl("${HttpUrls.SHARE_URL}${invitCode}")
                    shareContent.setPicUrl("")
                    shareContent.setType(1)

                    Share.shareAction(getContext(),shareContent,shareType)
                }
            }).show()
        }

        invitation_layout.setOnClickListener {
            // Each tab handler makes its own tab bold with a visible cursor and the other tab
            // medium with a hidden cursor. This keeps both tabs' appearance in step with
            // mShowIndex.
            mShowIndex = 0
            text_invitation.typeface = boldTypeface
            img_cursor1.visibility = View.VISIBLE
            text_profit.typeface = mediumTypeface
            img_cursor2.visibility = View.INVISIBLE
            replaceContainerFragement(R.id.container,mInvitFragment)
        }

        profit_layout.setOnClickListener {
            mShowIndex = 1
            text_invitation.typeface = mediumTypeface
            img_cursor1.visibility = View.INVISIBLE
            text_profit.typeface = boldTypeface
            img_cursor2.visibility = View.VISIBLE
            replaceContainerFragement(R.id.container,mProfitFragment)
        }
    }

    override fun initData() {
        mShowIndex = 0
        text_invitation.typeface = boldTypeface
        img_cursor1.visibility = View.VISIBLE
        text_profit.typeface = mediumTypeface
        img_cursor2.visibility = View.INVISIBLE
        // Fragments are created only while still null, so repeated calls reuse them. The profit
        // fragment is built here but shown only when its tab is tapped.
        if(mInvitFragment == null) mInvitFragment = UserInvitationRecordFragment()
        replaceContainerFragement(R.id.container,mInvitFragment)

        if(mProfitFragment == null) mProfitFragment = UserProfitRecordFragment()
    }

    private fun initRefreshView(){
        smartRefreshLayout.setEnableLoadMore(false)
        // The listener only forwards the reload. If the selected fragment is null, nothing
        // reloads.
        smartRefreshLayout.setOnRefreshListener {
            if(mShowIndex == 0){
                if(mInvitFragment != null) mInvitFragment!!.onRefreshAction()
            }

            if(mShowIndex == 1){
                if(mProfitFragment != null) mProfitFragment!!.onRefreshAction()
            }
        }
    }

    /**
     * This method is public so code outside this activity can end the pull-to-refresh animation.
     * The refresh listener never ends it itself.
     */
    fun finishRefreshAction(){
        smartRefreshLayout.finishRefresh()
    }




    /**
     * Returns null when there are no extras or no "userInfo" entry. A present entry is cast to
     * UserInfoResp.
     */
    internal fun getUserInfo(): UserInfoResp? {
        val bundle = intent.extras
        if (bundle != null) {
            val serializable = bundle.getSerializable("userInfo")
            if (serializable != null) return serializable as UserInfoResp
        }
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.act_user_profit
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // A grant for request 8888 opens the same scan screen as the click handler, with the same
        // request code.
        if(requestCode == 8888){
            onIntentForResult(UserScanAct::class.java,  null,8888)
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsDenied(requestCode, perms)
        if (requestCode == 8888){
            val dialog = TipsDialog(getContext(),object :TipsDialog.OnClick{
                override fun click(view: View) {
                    if(view.id == R.id.tv_confirm){
                        PermissionPageManagement.goToSetting(this@UserProfitAct)
                    }
                }
            })

            // The back key and outside taps do not dismiss this dialog. Its confirm button opens
            // the settings page through PermissionPageManagement.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()

            dialog.setTipsTitle("温馨提示")
            dialog.setTips("请在设置-应用-材易购-权限管理中开启相机和存储权限，否则可能会影响功能体验")
        }
    }

}
