/*
 * Runs the checkout screen for a prepaid order read from the intent extras under "prepayOrder": it
 * shows the price and balance, lets the user pick a pay type, and counts down the payment deadline
 * once a second. mPayType is the shared state: the row click listeners set it, setPayType redraws
 * the check marks from it, and onPayOrderAction validates it before posting the order to
 * ORDER_PAY_URL. On success, type 3 opens WXPayEntryActivity directly, while the other types pass
 * the response's "data" string to PayUtils. Back presses ask for confirmation, and onDestroy stops
 * the timer and cancels requests.
 */
package com.valtavia.materials.ui.act.shop.order

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.utils.thread.TimingThread
import com.valtavia.library.utils.thread.TimingThread.ITimingThreadListener
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.OrderPrepayResp
import com.valtavia.materials.utils.dialog.TipsDialog
import com.valtavia.materials.utils.pay.PayContact
import com.valtavia.materials.utils.pay.PayUtils
import com.valtavia.materials.utils.pay.alipay.AliPayResult
import com.valtavia.materials.utils.pay.alipay.IAliPayCallback
import com.valtavia.materials.wxapi.WXPayEntryActivity
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import org.json.JSONObject
import java.util.HashMap

/**
 * 订单支付
 */

class OrderPayAct : ProAct() , ITimingThreadListener {

    /**
     * Created once in initData and stopped and cleared in onDestroy, so a later initData call
     * builds a fresh thread.
     */
    private var timingThread : TimingThread?=null
    /**
     * Seconds left to pay, taken from zfend_time and reduced by one on each timer tick in
     * onLoading.
     */
    private var mCurrentTime : Long ?= 0
    /**
     * 0 means nothing chosen yet, 1 is zfb, 2 is wx and 3 is meihe; the same number is sent to the
     * server as pay_type.
     */
    var mPayType = 0

    override fun init() {
        setTitle("收银台")
        isInterceptBack(true)

        // 将美合支付隐藏，这个入口
        findViewById<RelativeLayout>(R.id.meihe_layout).visibility = View.GONE
    }

    override fun initListener() {

        findViewById<RelativeLayout>(R.id.wx_layout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                mPayType = 2
                setPayType()
            }
        })

        findViewById<RelativeLayout>(R.id.zfb_layout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                mPayType = 1
                setPayType()
            }
        })

        findViewById<RelativeLayout>(R.id.meihe_layout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                mPayType = 3
                setPayType()
            }
        })

        findViewById<MediumTextView>(R.id.btn_pay).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                onPayOrderAction()
            }
        })
    }

    override fun initData() {
        var order = getPrepayOrder()
        if (order == null){
            showToast("订单信息有误")
            return
        }

        findViewById<BoldTextView>(R.id.text_pay_price).text = stringToFormat(order.pay_price.toString())
        findViewById<MediumTextView>(R.id.text_meihe_balance).text = "可用美禾币：" + stringToFormat(order.balance.toString())

        mCurrentTime = order.zfend_time
        // Integer division drops the remainder, so a zfend_time of 5400 gives 1 hour in the
        // notice.
        var hours = (mCurrentTime !!) /3600

        findViewById<MediumTextView>(R.id.text_end_minutes).text = "下单后请在" + hours + "小时内付款，超时未付款的订单将被关闭"

        // The thread is built and configured only on the first call; later calls just restart it.
        // Its 1000 ms delay and this listener make onLoading the per-second countdown step.
        if (timingThread == null){
            timingThread = TimingThread()
            timingThread?.setThreadDelayMillis(1000)
            timingThread?.setLoadListener(this)
        }
        timingThread?.startThread()
    }

    /**
     * Every mark is reset first, so exactly one row is shown selected. Any value other than 1 or 2
     * falls to the else branch and selects the meihe row.
     */
    private fun setPayType(){
        findViewById<ImageView>(R.id.img_choose_wx).setImageResource(R.mipmap.pic_check_normal)
        findViewById<ImageView>(R.id.img_choose_zfb).setImageResource(R.mipmap.pic_check_normal)
        findViewById<ImageView>(R.id.img_choose_meihe).setImageResource(R.mipmap.pic_check_normal)
        if (mPayType == 1){
            findViewById<ImageView>(R.id.img_choose_zfb).setImageResource(R.mipmap.pic_check_select)
        }else if (mPayType == 2){
            findViewById<ImageView>(R.id.img_choose_wx).setImageResource(R.mipmap.pic_check_select)
        }else{
            findViewById<ImageView>(R.id.img_choose_meihe).setImageResource(R.mipmap.pic_check_select)
        }
    }

    private fun getPrepayOrder() : OrderPrepayResp? {
        var bundle = getIntent().extras ?: return null
        return bundle.getSerializable("prepayOrder") as OrderPrepayResp
    }

    private fun getDataType() : Int{
        var bundle = getIntent().extras
        // Falls back to 1 when there are no extras or the key is absent.
        return bundle ?.getInt("dataType",1) ?: 1
    }

    fun showErrorDialog(){
        val dialog = TipsDialog(getContext())
        dialog.show()
        dialog.setTipsTitle("温馨提示")
        dialog.setTips("请先下载微信APP，才能使用微信支付")
    }

    private fun onPayOrderAction(){
        // The order is read again from the intent here instead of being kept from initData.
        if (mPayType == 0){
            showToast("请选择支付方式")
            return
        }

        var order = getPrepayOrder()
        if (order == null){
            showToast("订单信息有误")
            return
        }

        // Only type 2 needs the wx app installed, and only type 3 needs enough balance; for
        // example, a balance of 50 against a pay_price of 80 shows the toast and sends nothing.
        if (mPayType == 2){
            val isInstall = UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)
            HHLog.w("是否安装微信：" + isInstall)
            if (!isInstall){
                showErrorDialog()
                return
            }
        }else if (mPayType == 3){
            if (order.balance < order.pay_price){
                showToast("当前余额不足")
                return
            }
        }

        showLoading("")
        var dataMap = HashMap<String,String>()
        dataMap["uid"] = getUId().toString()
        dataMap["token"] = getToken()
        dataMap["order_number"] = order.order_number
        dataMap["pay_type"] = mPayType.toString()
        dataMap["data_type"] = getDataType().toString()
        // The request carries the user credentials, the order number, the chosen type and the data
        // type read from the extras.
        dataMap["screen_type"] = "2"
        onRequestAction(HttpUrls.ORDER_PAY_URL, HttpUrls.getRequestBody(dataMap), object : IRequestCallback {
            override fun onRequestError(response: String) {
            }
            override fun onRequestFinish() {
                hideLoading()
            }
            override fun onRequestSuccess(msg: String, response: String) {
                hideLoading()
                // The order id is stored in the shared PayContact state before the branch, so it
                // is set on both paths.
                PayContact.ORDER_ID = order.order_id
                // Type 3 is settled by the server request alone: it sets ORDER_TYPE to 2 and opens
                // the result screen without parsing the response or starting PayUtils.
                if (mPayType == 3){
                    PayContact.ORDER_TYPE = 2
                    var bundle = Bundle()
                    bundle.putInt("payType",1)
                    onIntent(WXPayEntryActivity::class.java,bundle)
                    return
                }

                // For the other types, the "data" field of the response is handed to PayUtils
                // along with the pay type, which selects the client payment flow.
                var json = JSONObject(response)
                var data = json.getString("data")

                val utils = PayUtils(this@OrderPayAct, 2, object : IAliPayCallback {
                    override fun aliPaySuccess() {
                        // 支付成功
                        var bundle = Bundle()
                        bundle.putInt("payType",1)
                        onIntent(WXPayEntryActivity::class.java,bundle)
                    }

                    override fun aliPayFail(result: AliPayResult) {
                        showToast(result.memo)
                    }
                })
                utils.onPayAction(mPayType,data)
            }
        })
    }

    override fun onLoading() {
        // The activity is finished once the counter reaches 0. Each tick shows the remaining time
        // before taking one second off.
        if (mCurrentTime != null && mCurrentTime == 0L){
            finish()
        }
        findViewById<MediumTextView>(R.id.text_end_time).text = "支付剩余时间：" + getTimeFormat(mCurrentTime !!)
        mCurrentTime = mCurrentTime !! - 1
    }

    /**
     * Splits a second count into hours, minutes and seconds, zero-padding values below 10; for
     * example, 3725 gives 1, then remainder 125, then 2 and 5, shown as "01:02:05".
     */
    fun getTimeFormat(time : Long) : String{
        var hours = time /3600
        var remainder = time %3600
        var minute = remainder /60
        var seconds = remainder %60

        return (if (hours < 10) "0" + hours else hours.toString()) + ":" + (if (minute < 10) "0" + minute else minute.toString()) + ":" + (if (seconds < 10) "0" + seconds else seconds.toString())
    }

    override fun onBackAction() {
        super.onBackAction()
        // Only a click on tv_cancel, whose text is set to the give-up label below, closes the
        // screen; any other click leaves the payment screen open.
        val dialog = TipsDialog(getContext(), object : TipsDialog.OnClick{
            override fun click(view: View) {
                if (view.id == R.id.tv_cancel){
                    finish()
                }
            }
        })
        dialog.show()
        dialog.setTipsTitle("温馨提示")
        dialog.setTips("是否放弃本次付款")
        dialog.setCancelText("放弃")
        dialog.setConfirmText("继续付款")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending requests are cancelled and the timer is stopped so that neither calls back into
        // a destroyed activity.
        onCancelRequest()
        timingThread?.stopThread()
        timingThread = null
    }

    override fun getLayoutId() = R.layout.act_order_pay
}
