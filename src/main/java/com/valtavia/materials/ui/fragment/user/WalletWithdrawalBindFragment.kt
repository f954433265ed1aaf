/*
 * Withdraws a fixed amount to a bound Alipay or UnionPay account. The amount enters through the
 * two-argument constructor, is kept in the arguments Bundle, and is read into mWithdrawalTotal in
 * onCreate. onLoadUserAccountAction fetches both bound accounts, shows a row for each non-null
 * one, and shows bind_empty_layout when neither exists. The tapped icon sets mWithdrawalType,
 * which becomes the "type" field of the withdrawal request. Binding a new account goes through
 * WalletWithdrawalAccountBindAct with request code 9999, and result code 8888 triggers a reload. A
 * successful withdrawal casts the context to WalletWithdrawalAct, so the fragment must be hosted
 * there.
 */
package com.valtavia.materials.ui.fragment.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.WithdrawalAccountResp
import com.valtavia.materials.ui.act.user.WalletWithdrawalAccountBindAct
import com.valtavia.materials.ui.act.user.WalletWithdrawalAct
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.HashMap
import org.json.JSONObject

// 钱包提现绑定
class WalletWithdrawalBindFragment() : ProFragment() {

    /**
     * The empty primary constructor stays, and the values go into arguments rather than fields.
     * This way a fragment recreated by the system through the no-argument constructor still finds
     * them.
     */
    constructor(total : Double, chatName : String) : this() {
        arguments = Bundle().apply { putDouble("total", total); putString("chatName", chatName) }
    }

    /**
     * Set only from the constructor argument, read back from the arguments in onCreate. Every check
     * and the request amount use this value.
     */
    var mWithdrawalTotal = 0.0
    /**
     * -1 means nothing is chosen, 1 is Alipay and 2 is UnionPay. A reload does not reset it;
     * updateWithdrawalType only redraws the icons to match.
     */
    var mWithdrawalType = -1
    /**
     * Both account fields are replaced on every load, and null means that kind of account is not
     * bound.
     */
    var mBindAliPayInfo : WithdrawalAccountResp? = null     // 支付宝提现账户
    var mBindUnionpayInfo : WithdrawalAccountResp? = null   // 中国银联提现账户

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments!! throws if the fragment was built without an arguments Bundle. A Bundle
        // lacking "total" gives getDouble's default of 0.0, which blocks confirm.
        mWithdrawalTotal = arguments!!.getDouble("total")
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_user_wallet_withdrawal_bind
    }

    override fun initView() {
        initRefreshView()
    }

    private fun initRefreshView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
        // onLoadUserAccountAction does not show the spinner itself, so every caller (here,
        // initData and onActivityResult) calls showLoading first.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            showLoading("")
            onLoadUserAccountAction()
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    override fun initListener() {
        requireView().findViewById<MediumTextView>(R.id.btn_confirm).setOnClickListener {
            // A zero or negative total returns without a toast. The checks run in order: amount,
            // then whether any account is bound, then whether one is chosen.
            if(mWithdrawalTotal <= 0){
                return@setOnClickListener
            }
            if(mBindAliPayInfo == null && mBindUnionpayInfo == null){
                showToast("请添加提现账户")
                return@setOnClickListener
            }
            if(mWithdrawalType == -1){
                showToast("请选择提现账户")
                return@setOnClickListener
            }
            onWithdrawalAction()
        }
        requireView().findViewById<ImageView>(R.id.img_choose_alipay).setOnClickListener {
            // Selection does not check that the matching account is bound. For example, choosing 2
            // while only Alipay is bound passes the confirm checks.
            mWithdrawalType = 1
            updateWithdrawalType()
        }
        requireView().findViewById<ImageView>(R.id.img_choose_unionpay).setOnClickListener {
            mWithdrawalType = 2
            updateWithdrawalType()
        }
        requireView().findViewById<TextView>(R.id.text_bind).setOnClickListener {
            val data = Bundle()
            data.putInt("type", 0)
            // Request code 9999 must match the check in onActivityResult, or the return will not
            // trigger a reload.
            onIntentForResult(WalletWithdrawalAccountBindAct::class.java, data, 9999)
        }
    }

    override fun initData() {
        requireView().findViewById<BoldTextView>(R.id.text_total).text = "￥" + stringToFormat(mWithdrawalTotal.toString())

        // Only the background changes here. The button stays clickable, and the guard in the
        // confirm listener stops the action.
        if(mWithdrawalTotal <= 0){
            requireView().findViewById<MediumTextView>(R.id.btn_confirm).setBackgroundResource(R.drawable.base_radius_button_normal_fill_10)
        }

        // 加载账户信息
        showLoading("")
        onLoadUserAccountAction()
    }

    // 设置支付宝信息
    fun setAliPayInfo() {
        // setAliPayInfo and setUnionpayInfo can only hide bind_empty_layout, never show it. The
        // both-null check after them in onLoadUserAccountAction is the only place it becomes
        // visible.
        if (mBindAliPayInfo != null) {
            requireView().findViewById<LinearLayout>(R.id.bind_empty_layout).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.zfb_layout).visibility = View.VISIBLE
            requireView().findViewById<MediumTextView>(R.id.text_zfb_account).text = mBindAliPayInfo!!.number
        } else {
            requireView().findViewById<RelativeLayout>(R.id.zfb_layout).visibility = View.GONE
        }
    }

    // 设置银联信息
    fun setUnionpayInfo() {
        if (mBindUnionpayInfo != null) {
            requireView().findViewById<LinearLayout>(R.id.bind_empty_layout).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.unionpay_layout).visibility = View.VISIBLE
            requireView().findViewById<MediumTextView>(R.id.text_unionpay_account).text = mBindUnionpayInfo!!.number
        } else {
            requireView().findViewById<RelativeLayout>(R.id.unionpay_layout).visibility = View.GONE
        }
    }

    // 更新提现方式
    fun updateWithdrawalType() {
        // Any value other than 1 or 2, including the initial -1, shows both icons unchecked.
        if(mWithdrawalType == 1){
            requireView().findViewById<ImageView>(R.id.img_choose_alipay).setImageResource(R.mipmap.pic_check_select)
            requireView().findViewById<ImageView>(R.id.img_choose_unionpay).setImageResource(R.mipmap.pic_check_normal)
        }else if(mWithdrawalType == 2){
            requireView().findViewById<ImageView>(R.id.img_choose_alipay).setImageResource(R.mipmap.pic_check_normal)
            requireView().findViewById<ImageView>(R.id.img_choose_unionpay).setImageResource(R.mipmap.pic_check_select)
        }else{
            requireView().findViewById<ImageView>(R.id.img_choose_alipay).setImageResource(R.mipmap.pic_check_normal)
            requireView().findViewById<ImageView>(R.id.img_choose_unionpay).setImageResource(R.mipmap.pic_check_normal)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only result code 8888 from the bind screen reloads. A cancelled bind leaves the current
        // accounts shown.
        if(requestCode == 9999 && resultCode == 8888){
            // 重新加载用户提现账户
            showLoading("")
            onLoadUserAccountAction()
        }
    }

    // 账户绑定信息
    private fun onLoadUserAccountAction() {
        val param: MutableMap<String, String> = HashMap()
        param["uid"] = uId.toString()
        param["token"] = token
        onRequestAction(HttpUrls.MEMBER_BANK_URL, HttpUrls.getRequestBody(param), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val jsonObject = JSONObject(response).getJSONObject("data")
                // A JSON null here arrives as the string "null", which Gson parses to null, so
                // that account counts as unbound.
                mBindAliPayInfo = Gson().fromJson(jsonObject.getString("ali_pay"), WithdrawalAccountResp::class.java)
                setAliPayInfo()
                mBindUnionpayInfo = Gson().fromJson(jsonObject.getString("bank"), WithdrawalAccountResp::class.java)
                setUnionpayInfo()

                if(mBindAliPayInfo == null && mBindUnionpayInfo == null){
                    requireView().findViewById<LinearLayout>(R.id.bind_empty_layout).visibility = View.VISIBLE
                }
                // Redraws the icons after a reload, because the account rows were rebuilt while
                // mWithdrawalType kept its value.
                updateWithdrawalType()
            }

            override fun onRequestFinish() {
                hideLoading()
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            }

            override fun onRequestError(response: String) {
            }
        })
    }

    // 提现请求
    private fun onWithdrawalAction() {
        if(mWithdrawalTotal <= 0){
            showToast("提现金额不能为0")
            return
        }
        showLoading("")
        val param: MutableMap<String, String> = HashMap()
        param["uid"] = uId.toString()
        param["token"] = token
        // type is 1 or 2, since -1 was rejected earlier. tx_price uses Double.toString, so 12.5 is
        // sent as "12.5" and 100.0 as "100.0".
        param["type"] = mWithdrawalType.toString()
        param["tx_price"] = mWithdrawalTotal.toString()
        onRequestAction(HttpUrls.MEMBER_WITHDRAWAL_URL, HttpUrls.getRequestBody(param), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // Shows the server message, then switches screens through WalletWithdrawalAct. Any
                // other host activity makes the cast throw ClassCastException.
                showToast(msg)
                // 提现成功
                (context as WalletWithdrawalAct).showWithdrawalSuccessFragment()
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            // Errors are ignored, so the amount and selection stay and the user can tap confirm
            // again.
            override fun onRequestError(response: String) {
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        // The callbacks above use requireView, which throws once the fragment's view is gone.
        onCancelRequest()
    }
}
