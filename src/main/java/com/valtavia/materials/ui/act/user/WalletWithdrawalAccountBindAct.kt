/*
 * Lets the user bind or edit a withdrawal account, either Alipay (type 1) or bank card (type 2),
 * with two tabs that switch which input layout is visible. The selected tab sets mBindType, each
 * confirm button checks its own fields, and onBindBankAction posts the fields for that type, then
 * on success finishes with result 8888. When the launching intent carries a nonzero "type" extra,
 * initData fills both forms from the serialized account extras and selects the matching tab.
 */
package com.valtavia.materials.ui.act.user

import android.view.View
import com.androidkun.xtablayout.XTabLayout
import com.valtavia.materials.R
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.WithdrawalAccountResp
import kotlinx.android.synthetic.main.act_user_wallet_withdrawal_account_bind.*
import org.json.JSONObject

/**
 * 账号绑定
 *
 */
class WalletWithdrawalAccountBindAct : ProAct() {

    // 绑定提现类型 1=支付宝提现 2=银行卡提现
    var mBindType = 1

    override fun getLayoutId() = R.layout.act_user_wallet_withdrawal_account_bind

    override fun init() {
        setTitle("绑定提现账户")
        initTabLayout()
    }

    override fun initListener() {
        text_zfb_confirm.setOnClickListener {
            // Only emptiness is checked here; the value is trimmed later when it is sent.
            if (edit_zfb_account.text.toString().isEmpty()) {
                showToast("请输入您的支付宝账号")
                return@setOnClickListener
            }
            onBindBankAction()
        }
        text_unionpay_confirm.setOnClickListener {
            if (edit_unionpay_account.text.toString().isEmpty()) {
                showToast("请输入您的银行卡账号")
                return@setOnClickListener
            }
            // Both bank fields must be filled, because the bank request also carries the provider
            // name as "bank".
            if (edit_unionpay_title.text.toString().isEmpty()) {
                showToast("请输入银行卡服务商")
                return@setOnClickListener
            }
            onBindBankAction()
        }
    }

    override fun initData() {
        // 重置类型 1=修改支付宝 2=修改银行卡
        if (getResetType() == 0) {
            return
        }
        // 支付宝信息
        getAliPayInfo()?.let {
            edit_zfb_account.setText(it.number)
        }
        // 银行卡信息
        getUnionPayInfo()?.let {
            edit_unionpay_account.setText(it.number)
            edit_unionpay_title.setText(it.bank)
        }

        if (getResetType() == 1) {
            // Relies on the two tabs added by initTabLayout; getTabAt would return null without
            // them and !! would throw. Selecting a tab runs the listener, which updates mBindType
            // and the visible layout.
            xTabLayout.getTabAt(0)!!.select()
        } else if (getResetType() == 2) {
            xTabLayout.getTabAt(1)!!.select()
        }
    }

    private fun initTabLayout() {
        xTabLayout.addTab(xTabLayout.newTab().setText("支付宝提现"))
        xTabLayout.addTab(xTabLayout.newTab().setText("银行卡提现"))
        xTabLayout.tabMode = XTabLayout.MODE_FIXED
        // The listener is registered after both tabs exist, and it is what changes mBindType on
        // this screen.
        xTabLayout.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: XTabLayout.Tab?) {}
            override fun onTabSelected(tab: XTabLayout.Tab?) {
                // Any position other than 0 is treated as the bank card tab.
                if (tab!!.position == 0) {
                    mBindType = 1
                    zfb_layout.visibility = View.VISIBLE
                    unionpay_layout.visibility = View.GONE
                } else {
                    mBindType = 2
                    zfb_layout.visibility = View.GONE
                    unionpay_layout.visibility = View.VISIBLE
                }
            }

            override fun onTabUnselected(tab: XTabLayout.Tab?) {}
        })
    }

    // 重置类型 1=修改支付宝 2=修改银行卡
    fun getResetType() = intent.extras!!.getInt("type", 0)

    /**
     * These getters dereference intent.extras with !!, so the screen must be started with an
     * extras bundle; a missing key gives null, and initData then skips that form.
     */
    fun getAliPayInfo() = intent.extras!!.getSerializable("aliPayInfo") as WithdrawalAccountResp?

    fun getUnionPayInfo() = intent.extras!!.getSerializable("unionPayInfo") as WithdrawalAccountResp?

    // 绑定提现账号
    fun onBindBankAction() {
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["type"] = mBindType.toString()   // 绑定提现类型 1=支付宝提现 2=银行卡提现
        var number = ""
        // Example: on the bank tab the map holds uid, token, type "2", number and bank; on the
        // Alipay tab it has no bank key.
        if (mBindType == 1) {
            // 支付宝
            number = edit_zfb_account.text.toString().trim()
        } else {
            // 银行卡
            number = edit_unionpay_account.text.toString().trim()
            params["bank"] = edit_unionpay_title.text.toString().trim()
        }
        params["number"] = number
        onRequestAction(HttpUrls.MEMBER_BIND_BANK_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val data = JSONObject(response)
                showToast(msg)
                // Result code 8888 is set only on the success path, just before finishing.
                setResult(8888)
                finish()
            }

            override fun onRequestError(response: String) {}

            // Loading is hidden here, not in the success or error callbacks, and onRequestError
            // itself does nothing.
            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }

}
