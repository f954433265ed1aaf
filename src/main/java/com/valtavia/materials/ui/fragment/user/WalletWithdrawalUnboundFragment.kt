/*
 * Shows the page for a user with no WeChat account bound, which the info fragment opens when
 * wx_openid is empty. The user info reaches it through the arguments bundle, just as in the info
 * fragment. Pull-to-refresh reloads nothing and only closes its indicator after a delay. The bind
 * button passes control to the host, which must be a WalletWithdrawalAct because the context is
 * cast to it.
 */
package com.valtavia.materials.ui.fragment.user

import android.os.Bundle
import android.os.Handler
import com.valtavia.materials.R
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.http.resp.UserInfoResp
import com.valtavia.materials.ui.act.user.WalletWithdrawalAct
import kotlinx.android.synthetic.main.fragment_user_wallet_withdrawal_unbound.*

class WalletWithdrawalUnboundFragment() : ProFragment(
) {

    // Stores the user info in the arguments bundle, from which the lazy property reads it on first
    // access.
    constructor(mUseerInfo: UserInfoResp?) : this() {
        arguments = Bundle().apply { putSerializable("mUseerInfo", mUseerInfo) }
    }

    val mUseerInfo: UserInfoResp? by lazy { arguments!!.getSerializable("mUseerInfo") as UserInfoResp? }

    override fun getRootLayoutResID() = R.layout.fragment_user_wallet_withdrawal_unbound
    override fun initView() {
        initRefreshView()
    }

    private fun initRefreshView() {
        // Only refresh is offered, and load-more is switched off.
        smartRefreshLayout.setEnableLoadMore(false)
        // Pull-to-refresh loads nothing. It closes the indicator after one second, unless the
        // page's view is gone by then.
        smartRefreshLayout.setOnRefreshListener {
            Handler().postDelayed({
                smartRefreshLayout?.finishRefresh()
            }, 1000)
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun initListener() {
        //绑定微信
        btn_bind.setOnClickListener {
            (context as WalletWithdrawalAct).onWeChatAuthorizationAction()
        }
    }

    override fun initData() {

    }

    // Calls onCancelRequest after the ProFragment teardown, as the info page does.
    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
