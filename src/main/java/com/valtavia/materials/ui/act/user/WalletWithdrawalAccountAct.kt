/*
 * Shows the user's bound Alipay and UnionPay withdrawal accounts, loaded from the server, and
 * opens WalletWithdrawalAccountBindAct to add or change one. Every launch passes a "type" code and
 * uses request code 9999. A 8888 result reloads the accounts. The two nullable fields hold the
 * last loaded accounts: they decide which sections are visible and which type the toolbar "添加"
 * button opens. That button is hidden once both accounts exist.
 */
package com.valtavia.materials.ui.act.user

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.valtavia.materials.R
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.WithdrawalAccountResp

import kotlinx.android.synthetic.main.act_user_wallet_withdrawal_account.*

import org.json.JSONObject

/**
 * Description     : 提现账户
 */
class WalletWithdrawalAccountAct : ProAct() {

    //已绑定的支付宝信息
    var mBindAliPayInfo: WithdrawalAccountResp? = null
    //已绑定的银联信息
    var mBindUnionpayInfo: WithdrawalAccountResp? = null

    override fun getLayoutId(): Int {
        return R.layout.act_user_wallet_withdrawal_account
    }

    override fun init() {
        setTitle("提现账户")
        setRightTextView("添加")
        setRightTextColor(ContextCompat.getColor(getContext(),R.color.theme_color))
    }

    override fun initListener() {
        text_zfb_reset.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 1)//1:支付宝,2:银联
            // Both current accounts are passed along, so the bind screen receives the existing
            // data as well as the type being changed.
            bundle.putSerializable("aliPayInfo", mBindAliPayInfo)
            bundle.putSerializable("unionPayInfo", mBindUnionpayInfo)
            onIntentForResult(WalletWithdrawalAccountBindAct::class.java, bundle, 9999)
        }

        text_unionpay_reset.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 2)//1:支付宝,2:银联
            bundle.putSerializable("aliPayInfo", mBindAliPayInfo)
            bundle.putSerializable("unionPayInfo", mBindUnionpayInfo)
            onIntentForResult(WalletWithdrawalAccountBindAct::class.java, bundle, 9999)
        }

        text_bind.setOnClickListener {
            val bundle = Bundle()
            // Type 0 is not among the codes in the trailing comment. No account data is passed
            // with it, which matches the toolbar path taken when nothing is bound.
            bundle.putInt("type", 0)//1:支付宝,2:银联
            onIntentForResult(WalletWithdrawalAccountBindAct::class.java, bundle, 9999)
        }

        toolbarRightText.setOnClickListener {
            var type = 1//1:支付宝,2:银联
            // Worked cases: both null sends type 0 with no extras; Alipay bound and UnionPay null
            // gives type 2; UnionPay bound and Alipay null gives type 1; both bound opens nothing.
            if (mBindAliPayInfo == null && mBindUnionpayInfo == null) {
                val bundle = Bundle()
                bundle.putInt("type", 0)//1:支付宝,2:银联
                onIntentForResult(WalletWithdrawalAccountBindAct::class.java, bundle, 9999)
                return@setOnClickListener
            } else if (mBindAliPayInfo == null) {
                type = 1
            } else if (mBindUnionpayInfo == null) {
                type = 2
            } else {
                return@setOnClickListener
            }
            val bundle = Bundle()
            bundle.putInt("type", type)//1:支付宝,2:银联
            bundle.putSerializable("aliPayInfo", mBindAliPayInfo)
            bundle.putSerializable("unionPayInfo", mBindUnionpayInfo)
            onIntentForResult(WalletWithdrawalAccountBindAct::class.java, bundle, 9999)
        }
    }

    override fun initData() {
        //加载提现账户资料
        onLoadUserAccountAction()
        // These are the starting visibilities. setAliPayInfo and setUnionpayInfo, called in the
        // success callback, hide the empty layout once either account exists.
        account_empty_layout.visibility = View.VISIBLE
        unionpay_layout.visibility = View.GONE
    }

    /**
     * 设置已绑定的支付信息
     */
    fun setAliPayInfo() {
        if (mBindAliPayInfo != null) {
            // The empty layout is turned on only in initData. A null account hides just its own
            // section.
            account_empty_layout.visibility = View.GONE
            zfb_layout.visibility = View.VISIBLE
            text_zfb_account.setText(mBindAliPayInfo!!.number)
        } else {
            zfb_layout.visibility = View.GONE
        }
    }

    /**
     * 设置已绑定的银联信息
     */
    fun setUnionpayInfo() {
        if (mBindUnionpayInfo != null) {
            account_empty_layout.visibility = View.GONE
            unionpay_layout.visibility = View.VISIBLE

            text_unionpay_account.setText(mBindUnionpayInfo!!.number)
            text_unionpay_title.setText(mBindUnionpayInfo!!.bank)
        } else {
            unionpay_layout.visibility = View.GONE
        }
    }

    //回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 9999 is the request code used by every launch from this screen. Any result other than
        // 8888 leaves the shown accounts unchanged.
        if (requestCode == 9999 && resultCode == 8888) {
            onLoadUserAccountAction()
        }
    }


    /**
     * 加载提现账户资料
     */
    private fun onLoadUserAccountAction() {
        showLoading("")

        val map = HashMap<String, String>()
        // Only the logged-in uid and token are needed to fetch both accounts.
        map.put("uid", getUId().toString())
        map.put("token", getToken())

        onRequestAction(HttpUrls.MEMBER_BANK_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) = Unit

            override fun onRequestSuccess(msg: String, response: String) {
                val jsonObject = JSONObject(response)
                val obj = jsonObject.getJSONObject("data")

                // getString and getJSONObject throw if a key is absent. Each account arrives as
                // JSON text that Gson maps onto WithdrawalAccountResp.
                val aliPay = obj.getString("ali_pay")
                mBindAliPayInfo = Gson().fromJson(aliPay, WithdrawalAccountResp::class.java)
                setAliPayInfo()
                val bank = obj.getString("bank")
                mBindUnionpayInfo = Gson().fromJson(bank, WithdrawalAccountResp::class.java)
                setUnionpayInfo()
                // The add button stays visible while either account is missing, which matches the
                // toolbar listener's branches.
                if (mBindAliPayInfo != null && mBindUnionpayInfo != null) {
                    hidRightView()
                } else {
                    showRightView()
                }
            }
        })
    }
    
    
    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
