/*
 * Runs a top-up screen. It shows the user's combined balance, loads the recharge amount options
 * into a horizontal list, and lets the user pick one option and a payment channel. Pressing the
 * button asks the server for a payment order and passes the returned string to PayUtils. The tap
 * handler sets mSelectItem and mSelectPosition, and the recharge button reads them.
 * Pull-to-refresh reloads both the user info and the options. Pending requests are cancelled when
 * the screen is destroyed.
 */
package com.valtavia.materials.ui.act.user

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.log.HHLog
import com.valtavia.materials.R
import com.valtavia.materials.adapter.user.RechargeAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.RechargeResp
import com.valtavia.materials.http.resp.UserInfoResp
import com.valtavia.materials.utils.dialog.TipsDialog
import com.valtavia.materials.utils.pay.PayUtils
import com.valtavia.materials.utils.pay.alipay.AliPayResult
import com.valtavia.materials.utils.pay.alipay.IAliPayCallback
import com.valtavia.materials.wxapi.WXPayEntryActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import kotlinx.android.synthetic.main.act_recharge.*

import org.json.JSONObject

class RechargeAct : ProAct() {

    var mAdapter: RechargeAdapter? = null
    /**
     * This stays null until a list entry is tapped, and the recharge button refuses to go on while
     * it is null.
     */
    var mSelectItem: RechargeResp? = null

    /**
     * -1 means nothing is highlighted yet. Otherwise it is the adapter index of the highlighted
     * entry, kept so that its flag can be cleared when another entry is chosen.
     */
    var mSelectPosition = -1
    /**
     * WeChat is preselected, because the default is 2. The value is sent unchanged as pay_type and
     * also passed to onPayAction.
     */
    var mPayType = 2//1支付宝，2微信

    override fun init() {
        setTitle("充值")
        initRefreshView()
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        val manager = LinearLayoutManager(context)
        // The amount options scroll sideways in a single row.
        manager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = manager
        mAdapter = RechargeAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(
                parent: ViewGroup,
                childView: View,
                position: Int
            ) {
                // A tap on any child view of an entry selects that entry.
                mSelectItem = mAdapter!!.data[position]
                // The old highlight is cleared before the new one is set. Tapping 0 and then 2
                // unflags and redraws 0, then flags 2. Tapping the same entry twice unflags it and
                // then flags it again, so it stays selected.
                if (mSelectPosition != -1) {
                    mAdapter!!.data[mSelectPosition].isSelect = false
                    mAdapter!!.notifyItemChanged(mSelectPosition)
                }
                mSelectPosition = position
                mSelectItem!!.isSelect = true
                mAdapter!!.notifyItemChanged(mSelectPosition)
                // The chosen option's pay_price is formatted and shown with the 元 suffix as the
                // amount due.
                text_recharge_total.text =
                    mSelectItem!!.stringToFormat(mSelectItem!!.pay_price.toString() + "") + "元"
            }
        })

    }

    private fun initRefreshView() {
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            // Both requests are restarted, and each one calls finishRefresh when it ends.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                onLoadUserInfoAction()
                onRechargeListAction()
            }
        })
    }

    override fun initListener() {
        btn_recharge.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (mSelectItem == null) {
                    showToast("请选择需要充值的金额")
                    return
                }
                // Only WeChat is checked for installation. If WeChat is missing, a tips dialog is
                // shown and no order request is sent. Alipay goes straight to the request.
                if (mPayType == 2) {
                    val isInstall = UMShareAPI.get(this@RechargeAct)
                        .isInstall(this@RechargeAct, SHARE_MEDIA.WEIXIN)
                    HHLog.w("是否安装微信：$isInstall")
                    if (isInstall == false) {
                        showErrorDialog()
                        return
                    }
                }
                onRechargeAction()
            }
        })

        wx_layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The two rows act like radio buttons: each one sets mPayType and swaps the two
                // check images.
                mPayType =2
                img_pay_wx.setImageResource(R.mipmap.pic_check_select)
                img_pay_zfb.setImageResource(R.mipmap.pic_check_normal)
            }
        })
        zfb_layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mPayType = 1
                img_pay_wx.setImageResource(R.mipmap.pic_check_normal)
                img_pay_zfb.setImageResource(R.mipmap.pic_check_select)
            }
        })
    }

    override fun initData() {
        // User info passed in the intent is shown directly, and the server is asked only when none
        // was passed. The recharge options are loaded in both cases.
        if (getUserInfo() == null) {
            onLoadUserInfoAction()
        } else {
            showUserInfo(getUserInfo()!!)
        }
        onRechargeListAction()
    }

    private fun showUserInfo(userinfo: UserInfoResp) {
        // For example, balance 10.5 and give_balance 2.0 give 12.5, and this value is formatted
        // into both balance views.
        var total: Double = userinfo.balance + userinfo.give_balance//余额+赠送余额
        text_total.text = stringToFormat(total.toString())//总金额
        text_meihe_total.text = stringToFormat(total.toString())
        // The amount due goes back to zero whenever user info is shown, including after a refresh.
        text_recharge_total.text = "0.00元"
    }

    private fun getUserInfo(): UserInfoResp? {
        // The result is null when there are no extras or when no "userInfo" entry is present.
        if (intent.extras != null) {
            return intent.extras!!.getSerializable("userInfo") as UserInfoResp?
        } else {
            return null
        }
    }

    fun showErrorDialog() {
        val dialog = TipsDialog(getContext())
        dialog.show()
        dialog.setTipsTitle("温馨提示")
        dialog.setTips("请先下载微信APP，才能使用微信支付")
    }

    /**
     * 充值列表接口
     */
    private fun onRechargeListAction() {
        // The loading indicator is hidden in onRequestFinish, whether the request succeeds or
        // fails.
        showLoading("")
        val map = HashMap<String, String>()
        map.put("uid", getUId().toString())
        map.put("token", getToken())

        onRequestAction(
            HttpUrls.PAY_RECHARGE_LIST_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestError(response: String) {
                }

                override fun onRequestSuccess(msg: String, response: String) {
                    var jsonObj = JSONObject(response)
                    // The response must hold data.list as a JSON array. Gson turns it into
                    // RechargeResp objects, and a null result is treated as an empty list.
                    var listJson = jsonObj.getJSONObject("data").getString("list")
                    var rechargeList =
                        Gson().fromJson<MutableList<RechargeResp>>(listJson,
                            object : TypeToken<MutableList<RechargeResp>>() {}.type)
                    if (rechargeList == null) {
                        rechargeList = ArrayList()
                    }
                    // With no options, a toast is shown and the adapter keeps whatever it held
                    // before.
                    if (rechargeList.size == 0) {
                        showToast("充值金额选项为空")
                        return
                    }
                    mAdapter!!.setData(rechargeList)
                }

                override fun onRequestFinish() {
                    hideLoading()
                    smartRefreshLayout.finishRefresh()
                }
            })
    }

    /**
     * 充值接口
     */
    private fun onRechargeAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map.put("uid", getUId().toString())
        map.put("token", getToken())
        // The button handler calls this only after it has checked that mSelectItem is not null.
        map.put("rid", mSelectItem!!.id.toString())
        map.put("pay_type", mPayType.toString()) //1支付宝，2微信
        // screen_type is always sent as the fixed value "2".
        map.put("screen_type", "2")

        onRequestAction(
            HttpUrls.PAY_RECHARGE_NOW_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestError(response: String) {
                }

                override fun onRequestSuccess(msg: String, response: String) {
                    var jsonObj = JSONObject(response)
                    // The data field is handed to PayUtils unparsed, together with the current
                    // mPayType.
                    var payStr = jsonObj.getString("data")
                    // The callback covers the Alipay result. On success it opens
                    // WXPayEntryActivity with payType 1, and on failure it shows the result memo
                    // as a toast.
                    var payUtils = PayUtils(this@RechargeAct, 1, object : IAliPayCallback {
                        override fun aliPaySuccess() {
                            var bundle = Bundle()
                            bundle.putInt("payType",1)
                            onIntent(WXPayEntryActivity::class.java,bundle)
                        }

                        override fun aliPayFail(result: AliPayResult) {
                            showToast(result.memo)
                        }
                    })
                    payUtils.onPayAction(mPayType, payStr)
                }

                override fun onRequestFinish() {
                    hideLoading()
                }
            })
    }

    /**
     * 拉去用户的余额等信息
     */
    private fun onLoadUserInfoAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map.put("uid", getUId().toString())
        map.put("token", getToken())

        onRequestAction(
            HttpUrls.USER_INFO_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestError(response: String) {
                }

                override fun onRequestSuccess(msg: String, response: String) {
                    // The user object arrives as a JSON string under data.userinfo. Two sibling
                    // fields, yqm_rule_desc and withdrawal_remark, are copied onto the parsed
                    // object before it is shown.
                    var jsonUserInfo = JSONObject(response).getJSONObject("data")
                    var userInfoResp = Gson().fromJson(
                        jsonUserInfo.getString("userinfo"),
                        UserInfoResp::class.java
                    )
                    var yqm_rule_desc = jsonUserInfo.getString("yqm_rule_desc")
                    var withdrawal_remark = jsonUserInfo.getString("withdrawal_remark")
                    userInfoResp.yqm_rule_desc = yqm_rule_desc
                    userInfoResp.withdrawal_remark = withdrawal_remark

                    showUserInfo(userInfoResp)
                }

                override fun onRequestFinish() {
                    hideLoading()
                    smartRefreshLayout.finishRefresh()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any requests still pending are cancelled once the base class teardown has run.
        onCancelRequest()
    }

    override fun getLayoutId(): Int {
        // This layout provides every view that the synthetic imports reference, such as
        // recyclerView and btn_recharge.
        return R.layout.act_recharge
    }
}
