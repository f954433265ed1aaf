/*
 * Shows the user's wallet: two balances fetched from the user-info endpoint, plus rows that open
 * the recharge, withdrawal, record and account screens. onLoadUserInfoAction is the single load
 * path and runs both from onVisibleToUser and from pull-to-refresh. Its success handler parses the
 * data object into a UserInfoResp, stores it in mUserInfo through showUserInfo, and loads the
 * recharge banner image. mUserInfo is the shared state that the withdrawal and banner clicks hand
 * to the next screen as the "userInfo" extra.
 */
package com.valtavia.materials.ui.fragment.user

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.BannerResp
import com.valtavia.materials.http.resp.UserInfoResp
import com.valtavia.materials.ui.act.user.RechargeAct
import com.valtavia.materials.ui.act.user.RechargeDetailsListAct
import com.valtavia.materials.ui.act.user.WalletWithdrawalAccountAct
import com.valtavia.materials.ui.act.user.WalletWithdrawalAct
import com.valtavia.materials.ui.act.user.WalletWithdrawalRecordAct
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.HashMap
import org.json.JSONObject

class UserWalletFragment : ProFragment() {

    /**
     * Null until the first successful load. The btn_extract and wallet_banner clicks put it into
     * their Bundle as it is, so a tap before then passes null.
     */
    var mUserInfo: UserInfoResp? = null

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_user_wallet
    }

    override fun initView() {
        setToolBarVisible(true)
        setTitle("我的钱包")

        initRefreshView()
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    override fun initListener() {
        requireView().findViewById<MediumTextView>(R.id.btn_extract).visibility = View.VISIBLE
        requireView().findViewById<MediumTextView>(R.id.btn_extract).setOnClickListener {
            val data = Bundle()
            data.putSerializable("userInfo", mUserInfo)
            onIntent(WalletWithdrawalAct::class.java, data)
        }
        requireView().findViewById<TextView>(R.id.text_withdrawal_record).setOnClickListener {
            val data = Bundle()
            // text_withdrawal_record and meihe_record_layout both open RechargeDetailsListAct with
            // type 2, and only recharge_record_layout uses type 1.
            data.putInt("type", 2)
            onIntent(RechargeDetailsListAct::class.java, data)
        }
        // initData hides this row and meihe_record_layout, so their listeners only fire if
        // something shows the rows again.
        requireView().findViewById<RelativeLayout>(R.id.recharge_record_layout).setOnClickListener {
            val data = Bundle()
            data.putInt("type", 1)
            onIntent(RechargeDetailsListAct::class.java, data)
        }
        requireView().findViewById<RelativeLayout>(R.id.meihe_record_layout).setOnClickListener {
            val data = Bundle()
            data.putInt("type", 2)
            onIntent(RechargeDetailsListAct::class.java, data)
        }
        requireView().findViewById<ImageView>(R.id.wallet_banner).setOnClickListener {
            val data = Bundle()
            data.putSerializable("userInfo", mUserInfo)
            onIntent(RechargeAct::class.java, data)
        }
        requireView().findViewById<RelativeLayout>(R.id.withdrawal_layout).setOnClickListener {
            onIntent(WalletWithdrawalRecordAct::class.java)
        }
        requireView().findViewById<RelativeLayout>(R.id.management_layout).setOnClickListener {
            onIntent(WalletWithdrawalAccountAct::class.java)
        }
    }

    override fun initData() {
        // Hides the banner, the giving row and both record rows, along with the divider views
        // between them. Nothing in this file makes them visible again.
        requireView().findViewById<ImageView>(R.id.wallet_banner).visibility = View.GONE
        requireView().findViewById<View>(R.id.v_giving).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.giving_layout).visibility = View.GONE
        requireView().findViewById<View>(R.id.v_1).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.recharge_record_layout).visibility = View.GONE
        requireView().findViewById<View>(R.id.v_2).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.meihe_record_layout).visibility = View.GONE
    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()

        // 加载用户信息
        onLoadUserInfoAction()
    }

    private fun initRefreshView() {
        // Load-more is turned off, so this is refresh only. A pull runs the same load as
        // onVisibleToUser, and onRequestFinish stops the spinner.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            onLoadUserInfoAction()
        }
    }

    private fun showUserInfo(userinfo: UserInfoResp) {
        mUserInfo = userinfo
        // mUserInfo was just assigned from a non-null parameter, so these !! cannot throw. Each
        // balance goes through toString before stringToFormat.
        requireView().findViewById<BoldTextView>(R.id.text_meihe_balance).text = stringToFormat(mUserInfo!!.balance.toString())
        requireView().findViewById<BoldTextView>(R.id.text_give_balance).text = stringToFormat(mUserInfo!!.give_balance.toString())
    }

    // 加载用户信息
    private fun onLoadUserInfoAction() {
        // showLoading is paired with hideLoading in onRequestFinish, which also ends any
        // pull-to-refresh started from initRefreshView.
        showLoading("")
        val param: MutableMap<String, String> = HashMap()
        param["uid"] = uId.toString()
        param["token"] = token
        onRequestAction(HttpUrls.USER_INFO_URL, HttpUrls.getRequestBody(param), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // The data object must hold userinfo, yqm_rule_desc, withdrawal_remark and
                // wallet_remark. org.json getJSONObject and getString throw JSONException when a
                // key is missing.
                val jsonObject = JSONObject(response).getJSONObject("data")
                val userInfo = Gson().fromJson(jsonObject.getString("userinfo"), UserInfoResp::class.java)
                val yqm_rule_desc = jsonObject.getString("yqm_rule_desc")
                val withdrawal_remark = jsonObject.getString("withdrawal_remark")
                val wallet_remark = jsonObject.getString("wallet_remark")
                // The three remarks arrive beside userinfo rather than inside it, so they are
                // copied onto the parsed object and then travel with mUserInfo to the next
                // screens.
                userInfo.yqm_rule_desc = yqm_rule_desc
                userInfo.withdrawal_remark = withdrawal_remark
                userInfo.wallet_remark = wallet_remark
                showUserInfo(userInfo)

                val adBanner = Gson().fromJson(jsonObject.getString("chongzhi_ad"), BannerResp::class.java)
                // The image loads into the banner even though initData keeps it hidden. A JSON null
                // banner gives Gson's null, and then no url.
                ImageUtil.getInstance().loadImage(context, requireView().findViewById<ImageView>(R.id.wallet_banner), adBanner?.imgurl)
            }

            override fun onRequestFinish() {
                hideLoading()
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            }

            // Errors are ignored, so a failed load keeps the last shown balances and the previous
            // mUserInfo.
            override fun onRequestError(response: String) {
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        // The callbacks above reach the view through requireView, which throws
        // IllegalStateException once the fragment has no view.
        onCancelRequest()
    }
}
