/*
 * Shows the recharge success screen with no toolbar; its one button asks the hosting
 * WXPayEntryActivity to go back to the wallet.
 */
package com.valtavia.materials.ui.fragment.user

import android.os.Bundle
import android.view.View
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.wxapi.WXPayEntryActivity

class RechargeSuccssFragment: ProFragment() {

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_user_recharge_success
    }

    override fun initView() {
        hideToolbar()
    }

    override fun initData() {

    }

    override fun initListener() {
        // Because of the cast, this fragment must be hosted by WXPayEntryActivity, or a tap on the
        // button throws ClassCastException.
        view!!.findViewById<MediumTextView>(R.id.text_back_wallet).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                (context as WXPayEntryActivity).onBackWalletAction()
            }
        })
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

}
