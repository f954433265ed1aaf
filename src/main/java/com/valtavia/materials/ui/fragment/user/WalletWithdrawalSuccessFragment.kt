/*
 * A static page whose only action sends a tap on the back-to-wallet text to the host
 * WalletWithdrawalAct. The host type is fixed because the context is cast to it, and all the other
 * lifecycle hooks are empty.
 */
package com.valtavia.materials.ui.fragment.user

import android.os.Bundle
import com.valtavia.materials.R
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.ui.act.user.WalletWithdrawalAct
import kotlinx.android.synthetic.main.fragment_user_wallet_withdrawal_success.*

class WalletWithdrawalSuccessFragment : ProFragment(
) {
    override fun getRootLayoutResID() = R.layout.fragment_user_wallet_withdrawal_success
    override fun initView() {

    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun initListener() {
        // The cast fails if the page is hosted by any other activity.
        text_back_wallet.setOnClickListener {
            (context as WalletWithdrawalAct).onBackWalletAction()
        }
    }

    override fun initData() {

    }
}
