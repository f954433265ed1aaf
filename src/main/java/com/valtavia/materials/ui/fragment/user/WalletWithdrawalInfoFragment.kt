/*
 * Shows the withdrawal form: the user info handed in through the fragment arguments fills the
 * balance, cap and rules text, and an amount field is cleaned up while the user types. After every
 * text change, and whenever the page becomes visible, onCheckBtnStatus decides whether the
 * withdraw button is clickable. A tap is passed to the host, which must be a WalletWithdrawalAct
 * because the context is cast to it. The host gets either the unbound-WeChat screen or the bound
 * screen with the typed amount.
 */
package com.valtavia.materials.ui.fragment.user

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import com.valtavia.materials.R
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.http.resp.UserInfoResp
import com.valtavia.materials.ui.act.user.WalletWithdrawalAct
import kotlinx.android.synthetic.main.fragment_user_wallet_withdrawal_info.*

class WalletWithdrawalInfoFragment() : ProFragment(
) {

    // Puts the user info into the arguments bundle, so the lazy property below can read it back
    // later.
    constructor(mUseerInfo: UserInfoResp?) : this() {
        arguments = Bundle().apply { putSerializable("mUseerInfo", mUseerInfo) }
    }

    // Read from the arguments on first access only and then cached. It throws if the fragment was
    // made without any arguments.
    val mUseerInfo: UserInfoResp? by lazy { arguments!!.getSerializable("mUseerInfo") as UserInfoResp? }

    override fun getRootLayoutResID() = R.layout.fragment_user_wallet_withdrawal_info
    override fun initView() {
        initRefreshView()
    }

    private fun initRefreshView() {
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setOnRefreshListener {
            // Refresh reloads nothing. It only closes the indicator after one second, unless the
            // page's view is gone by then.
            Handler().postDelayed({
                smartRefreshLayout?.finishRefresh()
            }, 1000)
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {}

    override fun initListener() {
        //提现申请
        btn_withdrawal.setOnClickListener {
            // An empty wx_openid sends the user to the unbound page. Otherwise the field text
            // becomes the amount: "12.5" gives 12.5, and an empty field gives 0.0.
            if (mUseerInfo!!.wx_openid.isEmpty()) {
                (context as WalletWithdrawalAct).showUnBoundWeChatFragment()
            } else {
                (context as WalletWithdrawalAct).showBindWeChatFragment(if (edit_withdrawal_total.text.toString().isEmpty()) 0.0 else edit_withdrawal_total.text.toString().toDouble())
            }
        }
        edit_withdrawal_total.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Keep at most two decimal places, prefix a lone "." with "0" and drop leading zeros
                if (s.toString().contains(".")) {
                    // Counts the characters after the point. For "12.345", 6 - 1 - 2 = 3 is more
                    // than 2, so the text is cut to index 2 + 3 = 5, giving "12.34", and the
                    // cursor goes to the end. Each setText here runs this watcher again on the new
                    // text.
                    if (s!!.length - 1 - s.toString().indexOf(".") > 2) {
                        val newS = s.toString().subSequence(0, s.toString().indexOf(".") + 3)
                        edit_withdrawal_total.setText(newS)
                        edit_withdrawal_total.setSelection(newS.length)
                    }
                }
                // A field holding only "." becomes "0." with the cursor after the point.
                if (s.toString().trim().equals(".")) {
                    val newS = "0$s"
                    edit_withdrawal_total.setText(newS)
                    edit_withdrawal_total.setSelection(2)
                }
                // A leading zero may only be followed by a point: "05" is cut back to "0", while
                // "0.5" is kept.
                if (s.toString().startsWith("0")) {
                    if (s.toString().trim().length > 1) {
                        if (!s.toString().substring(1, 2).equals(".")) {
                            edit_withdrawal_total.setText(s!!.subSequence(0, 1))
                            edit_withdrawal_total.setSelection(1)
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs after every change, including changes made by the setText calls above, so the
            // button state always follows the final text.
            override fun afterTextChanged(s: Editable?) {
                onCheckBtnStatus()
            }
        })
    }

    override fun initData() {
        if (null != mUseerInfo) {
            // The same formatted balance fills both the amount shown and the "at most" hint.
            text_use_total.text = stringToFormat(mUseerInfo!!.balance.toString())
            text_max_total.text =
                "最多可提现" + stringToFormat(mUseerInfo!!.balance.toString()) + "元"
            text_withdrawal_rule.text = mUseerInfo!!.withdrawal_remark
        }
    }

    // Checks the button again when the page comes back into view, so any text still in the field
    // is judged once more.
    override fun onVisibleToUser() {
        super.onVisibleToUser()
        onCheckBtnStatus()
    }

    // The button is enabled only for an amount above zero and not above the balance (0 without
    // user info). Empty input keeps it disabled.
    private fun onCheckBtnStatus() {
        if (edit_withdrawal_total.text.toString().isEmpty()) {
            btn_withdrawal.setClickable(false)
            btn_withdrawal.setBackgroundResource(R.drawable.base_radius_button_normal_fill_10)
        } else {
            // With a balance of 100, "100" enables the button and "100.01" disables it. The
            // enabled state alone uses the theme background.
            if (edit_withdrawal_total.text.toString().toDouble() <= 0) {
                btn_withdrawal.setClickable(false)
                btn_withdrawal.setBackgroundResource(R.drawable.base_radius_button_normal_fill_10)
            } else if (edit_withdrawal_total.text.toString()
                    .toDouble() > (mUseerInfo?.balance ?: 0.0)
            ) {
                btn_withdrawal.setClickable(false)
                btn_withdrawal.setBackgroundResource(R.drawable.base_radius_button_normal_fill_10)
            } else {
                btn_withdrawal.setClickable(true)
                btn_withdrawal.setBackgroundResource(R.drawable.base_radius_button_theme_10)
            }
        }
    }

    // Tears down through ProFragment first and then calls onCancelRequest. This page starts no
    // request of its own here.
    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
