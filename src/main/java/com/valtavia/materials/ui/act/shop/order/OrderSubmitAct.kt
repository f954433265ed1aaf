/*
 * Confirm-order screen for the shop. It loads order details for either cart items or a single
 * product spec, depending on the launching intent's extras, and fills in the address, product
 * list, balance-deduction and delivery-fee views. It keeps the payable amount in step as the user
 * toggles the balance deduction or picks a delivery method. mTotalPrice, dkPrice, isUseBalance and
 * mSendPrice are shared between the listeners, and each recompute uses total minus the deduction
 * (when used) plus the delivery fee. Picking a new address reloads the order info, which resets
 * the deduction and delivery choice. Paying requires an address and a delivery type, then hands
 * off to WeChat pay or an in-app pay screen and closes this page after a second.
 */
package com.valtavia.materials.ui.act.shop.order

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.library.weight.font.RegularTextView
import com.valtavia.materials.R
import com.valtavia.materials.adapter.shop.order.OrderSubmitAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.AddressResp
import com.valtavia.materials.http.resp.OrderPrepayResp
import com.valtavia.materials.http.resp.OrderSendPriceResp
import com.valtavia.materials.http.resp.ProductResp
import com.valtavia.materials.ui.act.user.AddressListAct
import com.valtavia.materials.utils.dialog.OrderSubmitBalanceDialog
import com.valtavia.materials.utils.dialog.OrderSubmitTipsDialog
import com.valtavia.materials.utils.dialog.ShopOrderSendPriceDialog
import com.valtavia.materials.utils.pay.PayContact
import com.valtavia.materials.wxapi.WXPayEntryActivity

import org.json.JSONObject

/**
 * 商城 确认订单页面
 *
 */
class OrderSubmitAct : ProAct() {

    /**
     * Created in init and filled via setData only after a successful order-info load.
     */
    var mAdapter: OrderSubmitAdapter? = null

    /**
     * Set from default_address on each load or from the address-list result; null blocks
     * submission in the pay button handler.
     */
    var mCurtAddress: AddressResp? = null

    /**
     * Loaded from dk_money on every order-info load; it is subtracted from the payable amount only
     * while isUseBalance is 1.
     */
    var dkPrice = 0.0//可抵扣的金额
    /**
     * Sent as the dk_price field on submit, so the server receives this 0/1 flag under that name,
     * not an amount.
     */
    var isUseBalance = 0//是否使用了余额抵扣  1使用了

    /**
     * Its send_lang value decides which placeholder text is shown and whether the delivery dialog
     * may open.
     */
    var mSendPriceInfo: OrderSendPriceResp? = null//配送费用信息
    /**
     * The dialog supplies 1, 2 or 3; every reload puts it back to -1, which makes the pay button
     * refuse to submit.
     */
    var mSendType = -1//配送方式 1自提  -1未选择
    /**
     * Fee after the per-method discount; it stays 0.0 for self pickup.
     */
    var mSendPrice = 0.0//配送费用
    /**
     * Sum of every product's total_price from the last load.
     */
    var mTotalPrice = 0.0//总金额
    /**
     * Filled from the remark screen's result and sent with the order; it is empty until then.
     */
    var mRemark = ""//备注

    /**
     * Sent as add_id on loads only when it is not -1. Submission uses mCurtAddress.id instead.
     */
    var addressId = -1//指定选中的地址ID 为-1的话就使用默认地址

    /**
     * Both dialogs are built lazily and set back to null on each reload, so the next click builds
     * one with fresh values.
     */
    var mBalanceDialog: OrderSubmitBalanceDialog? = null//余额抵扣弹窗
    var mSendPriceDialog: ShopOrderSendPriceDialog? = null//配送方式弹窗

    override fun getLayoutId(): Int {
        return R.layout.act_order_submit
    }

    override fun init() {
        setTitle("确认订单")

        // The page stays hidden until a successful load makes it visible; a code 210 response
        // keeps it hidden.
        findViewById<RelativeLayout>(R.id.parent_layout).visibility = View.GONE

        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // Nested scrolling is off so the list does not run its own nested scroll.
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        mAdapter = OrderSubmitAdapter(findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.address_layout).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Passes the current address id, or 0 when none is chosen. Request code 9999 is
                // shared with the remark screen, and onActivityResult tells them apart by result
                // code.
                val bundle = Bundle()
                if (mCurtAddress == null)
                    bundle.putInt("id", 0)
                else
                    bundle.putInt("id", mCurtAddress!!.id)
                onIntentForResult(AddressListAct::class.java, bundle, 9999)
            }
        })
        findViewById<RegularTextView>(R.id.text_dk).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mBalanceDialog == null) {
                    // The callback recomputes the payable amount from shared state. Example: total
                    // 100, deduction 20, fee 8 gives 88 when used and 108 when not.
                    mBalanceDialog =
                        OrderSubmitBalanceDialog(context, object : OrderSubmitBalanceDialog.OnClick {
                            override fun click(isUse: Boolean) {
                                if (isUse) {
                                    isUseBalance = 1
                                    updateDkPrice(dkPrice)
                                    setPayPrice(mTotalPrice - dkPrice + mSendPrice)
                                } else {
                                    isUseBalance = 0
                                    updateDkPrice(0.0)
                                    setPayPrice(mTotalPrice + mSendPrice)
                                }
                            }
                        })
                    mBalanceDialog!!.show()
                    // setBalance runs only when the dialog is first built; later clicks reuse it
                    // until a reload nulls it.
                    mBalanceDialog!!.setBalance(dkPrice)
                } else {
                    mBalanceDialog!!.show()
                }
            }
        })
        findViewById<RegularTextView>(R.id.text_send_price).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // send_lang values -1, 0 and 2 only show a toast. Any other value (the load
                // handler expects 1 or 3) opens the delivery dialog.
                when (mSendPriceInfo!!.send_lang) {
                    -1 -> {
                        showToast("找不到该地址，请切换收货地址")
                    }
                    0 -> {
                        showToast("请添加或选择收货地址")
                    }
                    2 -> {
                        showToast("该城市没有站点，请切换收货地址")
                    }
                    else -> {
                        if (mSendPriceDialog == null) {
                            mSendPriceDialog =
                                ShopOrderSendPriceDialog(context, object : ShopOrderSendPriceDialog.OnClick {
                                    override fun click(sendType: Int) {
                                        mSendType = sendType
                                        // price stays 0.0 for self pickup and for any unexpected
                                        // type. Type 1 shows a label instead of an amount.
                                        var price = 0.0
                                        when (sendType) {
                                            1 -> {
                                                findViewById<RegularTextView>(R.id.text_send_price).text =
                                                    "自提"
                                            }
                                            2 -> {
                                                // Fee minus the discount. Example: send_door 15 and
                                                // mj_door 5 give 10.
                                                price = mSendPriceInfo!!.send_door - mSendPriceInfo!!.mj_door
                                                updateSendPrice(price)
                                            }
                                            3 -> {
                                                price = mSendPriceInfo!!.send_floor - mSendPriceInfo!!.mj_floor
                                                updateSendPrice(price)
                                            }
                                        }
                                        // Stored so a later balance toggle includes the chosen
                                        // fee.
                                        mSendPrice = price
                                        if (isUseBalance == 1) {
                                            setPayPrice(mTotalPrice - dkPrice + price)
                                        } else {
                                            setPayPrice(mTotalPrice + price)
                                        }
                                    }
                                })
                        }
                        mSendPriceDialog!!.show()
                        // Fresh fee info is pushed after each show, so a reused dialog reflects
                        // the latest load.
                        mSendPriceDialog!!.setSendPriceInfo(mSendPriceInfo!!)
                    }
                }
            }
        })
        findViewById<RegularTextView>(R.id.text_remark).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putString("remark", mRemark)
                // The remark screen answers with result code 6666 under the same request code
                // 9999.
                onIntentForResult(OrderSubmitRemarkAct::class.java, bundle, 9999)
            }
        })
        findViewById<MediumTextView>(R.id.btn_pay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both checks must pass before the order request is built; the request relies on
                // mCurtAddress being non-null.
                if (mCurtAddress == null) {
                    showToast("请选择地址")
                    return
                }
                if (mSendType == -1) {
                    showToast("请选择配送方式")
                    return
                }
                onSubmitOrderAction()
            }
        })
    }

    override fun initData() {
        // The first load is the only one that asks for the order tips dialog.
        onLoadOrderInfoAction(true)
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result 8888 carries the chosen address as a Serializable. The header shows zone_title
        // plus address here, while a load shows xx_address. The reload without tips then resets
        // the deduction and delivery choice.
        if (requestCode == 9999 && resultCode == 8888) {
            if (data != null) {
                val bundle = data.extras!!
                mCurtAddress = bundle.getSerializable("address") as AddressResp
                addressId = mCurtAddress!!.id
                findViewById<RegularTextView>(R.id.text_address_username).visibility = View.VISIBLE
                findViewById<RegularTextView>(R.id.text_address_username).text =
                    mCurtAddress!!.username
                findViewById<RegularTextView>(R.id.text_address).text =
                    (mCurtAddress!!.zone_title + " " + mCurtAddress!!.address)
                onLoadOrderInfoAction(false)
            }
        } else if (requestCode == 9999 && resultCode == 6666 && data != null) {
            val remark = data.extras!!.getString("remark")
            mRemark = remark.toString()
            findViewById<RegularTextView>(R.id.text_remark).text = mRemark
        }
    }

    private fun setPayPrice(payPrice: Double) {
        // The double becomes its default string form (88.0 gives "88.0") before formatting and the
        // "¥" prefix.
        findViewById<BoldTextView>(R.id.text_pay_price).text = "¥" + stringToFormat("$payPrice")
    }

    private fun updateSendPrice(sendPrice: Double) {
        findViewById<RegularTextView>(R.id.text_send_price).text =
            "¥" + stringToFormat("$sendPrice")
        // Switches from the muted placeholder color set during load to black once a real fee is
        // shown.
        findViewById<RegularTextView>(R.id.text_send_price).setTextColor(Color.parseColor("#000000"))
    }

    private fun updateDkPrice(dkPrice: Double) {
        // The deduction is displayed with a leading minus; 0.0 is shown while the balance is
        // unused.
        findViewById<RegularTextView>(R.id.text_dk).text =
            "-￥" + stringToFormat("$dkPrice")
    }

    private fun showOrderRefundTips(tips: String) {
        // Unlike the code 210 dialog, this one has no click callback, so closing it keeps the page
        // open.
        val dialog = OrderSubmitTipsDialog(getContext())
        dialog.show()
        dialog.setTips(tips)
    }

    //------------上个页面传递的数据
    private fun getOrderEnterType(): Int {
        // Defaults to 1. The value 2 selects the cart path (car_id); any other value selects the
        // single-product path.
        val bundle = intent.extras
        when (bundle) {
            null -> return 1
            else -> return bundle.getInt("orderType", 1)
        }
    }

    private fun getOrderCarIds(): String {
        // Returns an empty string when the extras or the key are absent.
        val bundle = intent.extras
        when (bundle) {
            null -> return ""
            else -> return bundle.getString("orderCarIds", "")
        }
    }

    private fun getOrderPId(): Int {
        // These getters fall back to -1, which is then sent to the server unchanged.
        val bundle = intent.extras
        when (bundle) {
            null -> return -1
            else -> return bundle.getInt("pId", -1)
        }
    }

    private fun getOrderSpecId(): Int {
        val bundle = intent.extras
        when (bundle) {
            null -> return -1
            else -> return bundle.getInt("spec_id", -1)
        }
    }

    private fun getOrderSpecNum(): Long {
        val bundle = intent.extras
        when (bundle) {
            null -> return -1
            else -> return bundle.getLong("num", -1)
        }
    }
    //----------------------------------------------

    /**
     * 加载订单信息
     * 也就是加载这个页面的信息
     */
    private fun onLoadOrderInfoAction(isShowTips: Boolean) {
        // The loading indicator is hidden in onRequestFinish.
        showLoading("")

        val map = HashMap<String, String>()
        map["uid"] = "${getUId()}"
        map["token"] = getToken()
        map["enter_type"] = "${getOrderEnterType()}"
        // Cart orders send car_id only; single-product orders send product_id, spec_id and num
        // instead.
        if (getOrderEnterType() == 2) {
            map["car_id"] = getOrderCarIds()
        } else {
            map["product_id"] = "${getOrderPId()}"
            map["spec_id"] = "${getOrderSpecId()}"
            map["num"] = "${getOrderSpecNum()}"
        }
        // Leaving out add_id lets the response decide default_address.
        if (addressId != -1)map["add_id"] = "$addressId"

        onRequestAction(HttpUrls.ORDER_INFO_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                @SuppressLint("SetTextI18n")
                override fun onRequestSuccess(msg: String, response: String) {
                    val jsonObject = JSONObject(response)
                    // Code 210 shows the message in a dialog whose click finishes the activity,
                    // and the rest of the setup is skipped.
                    if (jsonObject.optInt("code") == 210) {
                        val dialog = OrderSubmitTipsDialog(context,object : OrderSubmitTipsDialog.OnClick{
                            override fun click(view: View) {
                                finish()
                            }
                        })
                        dialog.show()
                        dialog.setTips(msg)

                        return
                    }

                    findViewById<RelativeLayout>(R.id.parent_layout).visibility = View.VISIBLE
                    val dataJson = jsonObject.getJSONObject("data")
                    // When default_address is the JSON literal null, Gson yields null and the
                    // address area shows the prompt.
                    mCurtAddress = Gson().fromJson(
                        dataJson.getString("default_address"),
                        AddressResp::class.java
                    )
                    if (mCurtAddress == null) {
                        findViewById<RegularTextView>(R.id.text_address_username).visibility =
                            View.GONE
                        findViewById<RegularTextView>(R.id.text_address).text = "请选择收货地址、楼层"
                    } else {
                        findViewById<RegularTextView>(R.id.text_address_username).visibility =
                            View.VISIBLE
                        findViewById<RegularTextView>(R.id.text_address_username).text =
                            mCurtAddress!!.username
                        findViewById<RegularTextView>(R.id.text_address).text =
                            mCurtAddress!!.xx_address
                    }

                    // A null parse falls back to an empty list. The toast does not stop
                    // processing, so the totals become 0.
                    val productList = Gson().fromJson<MutableList<ProductResp>>(
                        dataJson.getString("product"),
                        object : TypeToken<List<ProductResp>>() {}.type
                    ) ?: ArrayList<ProductResp>()
                    if (productList.size == 0) {
                        showToast("商品信息有误")
                    }
                    mAdapter!!.setData(productList)

                    // The deduction state is reset and the balance dialog discarded, so a new
                    // dialog picks up the fresh dkPrice.
                    dkPrice = dataJson.optDouble("dk_money")
                    isUseBalance = 0
                    updateDkPrice(0.0)
                    mBalanceDialog = null

                    mSendPriceInfo = Gson().fromJson(
                        dataJson.getString("send_price"),
                        OrderSendPriceResp::class.java
                    )
                    // The delivery choice is cleared on every load, so changing the address forces
                    // a new delivery selection.
                    mSendPriceDialog = null
                    mSendType = -1
                    mSendPrice = 0.0
                    //配送费用
                    when (mSendPriceInfo!!.send_lang) {
                        -1 -> {
                            // Each known send_lang shows muted placeholder text; values outside -1
                            // to 3 leave the previous text in place.
                            findViewById<RegularTextView>(R.id.text_send_price).setTextColor(Color.parseColor("#999999"))
                            findViewById<RegularTextView>(R.id.text_send_price).text = "找不到该地址，请切换配送地址"
                        }
                        0 -> {
                            findViewById<RegularTextView>(R.id.text_send_price).setTextColor(Color.parseColor("#999999"))
                            findViewById<RegularTextView>(R.id.text_send_price).text = "请先选择收货地址"
                        }
                        1, 3 -> {
                            findViewById<RegularTextView>(R.id.text_send_price).setTextColor(Color.parseColor("#999999"))
                            findViewById<RegularTextView>(R.id.text_send_price).text = "请选择送货方式"
                        }
                        2 -> {
                            findViewById<RegularTextView>(R.id.text_send_price).setTextColor(Color.parseColor("#999999"))
                            findViewById<RegularTextView>(R.id.text_send_price).text = "该城市没有站点，请切换配送地址"
                        }
                    }

                    //合计金额
                    var priceSum = 0.0
                    // Example: two items of 30 and 45.5 give 75.5.
                    for (item in productList)
                        priceSum += item.total_price
                    mTotalPrice = priceSum
                    findViewById<BoldTextView>(R.id.text_total_price).text =
                        "¥" + stringToFormat("$priceSum")
                    // Payable equals the total here because the deduction and fee were just reset
                    // to zero.
                    setPayPrice(priceSum)

                    if (isShowTips) {//只有第一次加载订单信息的时候才有
                        // Only loads started with isShowTips true, which is the first load from
                        // initData, show the order tips.
                        val tips = dataJson.optString("order_tips")
                        showOrderRefundTips(tips)
                    }
                }

                override fun onRequestError(response: String) {
                }

                override fun onRequestFinish() {
                    // Runs on both success and error, so the loading indicator is always cleared.
                    hideLoading()
                }
            })
    }

    /**
     * 创建订单
     */
    private fun onSubmitOrderAction() {
        // The same product or cart parameters as the info load are sent, plus the choices made on
        // this page.
        showLoading("")

        val map = HashMap<String, String>()
        map["uid"] = "${getUId()}"
        map["token"] = getToken()
        map["enter_type"] = "${getOrderEnterType()}"
        if (getOrderEnterType() == 2) {
            map["car_id"] = getOrderCarIds()
        } else {
            map["product_id"] = "${getOrderPId()}"
            map["spec_id"] = "${getOrderSpecId()}"
            map["num"] = "${getOrderSpecNum()}"
        }
        // Safe to unwrap here because the pay button handler returns early when mCurtAddress is
        // null.
        map["add_id"] = "${mCurtAddress!!.id}"
        map["dk_price"] = "${isUseBalance}"
        map["send_type"] = "${mSendType}"
        map["remark"] = mRemark

        onRequestAction(HttpUrls.ORDER_ADD_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    showToast(msg)

                    val jsonObject = JSONObject(response)

                    // data is read as a raw string and parsed with Gson. A null result stops the
                    // flow with a toast.
                    val dataJson = jsonObject.getString("data")
                    val prepayOrder: OrderPrepayResp?
                    prepayOrder = Gson().fromJson(dataJson, OrderPrepayResp::class.java)

                    if (prepayOrder == null) {
                        showToast("订单信息有误")
                        return
                    }
                    // zfend_time and balance come from the top level of the response, not from
                    // data.
                    prepayOrder.zfend_time = jsonObject.getLong("zfend_time")
                    prepayOrder.balance = jsonObject.getDouble("balance")

                    val isPay = jsonObject.optInt("is_pay")
                    // is_pay 0 stores the order id and order type 2 in PayContact's shared fields,
                    // then starts WXPayEntryActivity with payType 1. Other values pass the whole
                    // prepayOrder to OrderPayAct with dataType 1.
                    if (isPay == 0) {//微信支付方式
                        PayContact.ORDER_ID = prepayOrder.order_id
                        PayContact.ORDER_TYPE = 2
                        val b = Bundle()
                        b.putInt("payType", 1)
                        onIntent(WXPayEntryActivity::class.java, b)
                    } else {
                        val b = Bundle()
                        b.putSerializable("prepayOrder", prepayOrder)
                        b.putInt("dataType", 1)
                        onIntent(OrderPayAct::class.java, b)
                    }

                    // The one-second delay lets the next screen start before this page finishes.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            finish()
                        }
                    }, 1000)
                }

                override fun onRequestError(response: String) {
                }

                override fun onRequestFinish() {
                    hideLoading()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels requests started through onRequestAction when the page is destroyed.
        onCancelRequest()
    }
}
