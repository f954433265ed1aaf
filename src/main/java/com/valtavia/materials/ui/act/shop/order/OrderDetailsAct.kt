/*
 * Shows one order's details, fetched using the orderId intent extra, and lets the user act on that
 * order. initData and pull-to-refresh call onLoadOrderDetailsAction. On success it parses the
 * "data" object into OrderDetailsResp. It then fills the status area through setOrderStatus, or
 * through setRefundOrderStatus when after_status is above zero, before setting the address,
 * products, amounts and photos; setOrderDetails is where mDetails is stored. Every button handler
 * reads mDetails, so the buttons only work after a load has succeeded. Cancel and confirm-receipt
 * post an action and then reload, while delete closes the screen. The pay, refund and comment
 * screens are started with a shared request code, and onActivityResult reloads the details when
 * any of them returns. For an unpaid order a TimingThread calls onLoading each tick to count
 * mPayEndTime down, and onDestroy stops it.
 */
package com.valtavia.materials.ui.act.shop.order

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.thread.TimingThread
import com.valtavia.materials.R
import com.valtavia.materials.adapter.shop.order.OrderItemAdapter
import com.valtavia.materials.base.BaseSDPath
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.ImgResp
import com.valtavia.materials.http.resp.LogisticsResp
import com.valtavia.materials.http.resp.OrderCommentItem
import com.valtavia.materials.http.resp.OrderDetailsResp
import com.valtavia.materials.http.resp.OrderPrepayResp
import com.valtavia.materials.http.resp.OrderResp
import com.valtavia.materials.http.resp.OrderStatusResp
import com.valtavia.materials.ui.act.shop.ShopDetailsAct
import com.valtavia.materials.utils.bga.BGASortableNinePhotoLayout
import com.valtavia.materials.utils.dialog.OrderWuliuDialog
import com.valtavia.materials.utils.dialog.TipsDialog
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.act_order_details.*

import org.json.JSONObject

class OrderDetailsAct : ProAct(), BGASortableNinePhotoLayout.Delegate, TimingThread.ITimingThreadListener {

    /**
     * Created lazily the first time setOrderStatus sees status 1. Later reloads reuse it, and
     * onDestroy stops it and sets it back to null.
     */
    private var timingThread: TimingThread?= null


    /**
     * Set only in setOrderDetails. Every click handler dereferences it with !!, so a tap before
     * the first successful load throws a NullPointerException.
     */
    var mDetails: OrderDetailsResp?= null

    /**
     * One dialog is shared by cancel, delete and confirm-receipt. Each tap replaces its title,
     * text and click listener, so tv_confirm runs the action of whichever button opened the dialog
     * last.
     */
    var mTipsDialog: TipsDialog?= null

    var mAdapter: OrderItemAdapter?= null

    /**
     * Counted in seconds, because getTimeFormat divides it by 3600 and 60. It is read from the
     * top-level "zfend_time" field only when the order has no after-sales status, goes down by one
     * on each onLoading call, and is handed to the pay screen.
     */
    var mPayEndTime: Long= 0       // 支付结束剩余时间

    /**
     * Read from the top-level "balance" field, under the same no-after-sales condition as
     * mPayEndTime, and passed on to the pay screen only.
     */
    var mBalance: Double= 0.0     // 余额


    override fun getLayoutId(): Int {
        return R.layout.act_order_details
    }

    override fun init() {
        setTitle("订单详情")
        initRefreshLayout()
        initOrderRecyclerView()

        // Built here so the cancel, delete and confirm handlers can reuse a single instance.
        mTipsDialog= TipsDialog(getContext())
    }

    override fun initListener() {
        text_wuliu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With several logistics records a picker dialog lets the user choose one. With
                // exactly one record the app goes straight to OrderLogisticsAct. With none, the
                // tap does nothing.
                if(mDetails!!.getWuliu().size > 1 ) {
                    var dialog: OrderWuliuDialog= OrderWuliuDialog(getContext(), object : OrderWuliuDialog.OnClick {
                        override fun click(wuliu: LogisticsResp) {
                            var bundle: Bundle= Bundle()
                            bundle.putInt("orderId", wuliu.getOrder_id())
                            bundle.putInt("wuliuId", wuliu.getId())
                            onIntent(OrderLogisticsAct::class.java, bundle)
                        }
                    })
                    dialog.show()
                    dialog.setWuLiuList(mDetails!!.getWuliu())
                } else if(mDetails!!.getWuliu().size == 1) {
                    var bundle: Bundle = Bundle()
                    // The single-record path takes the order id from the logistics record itself,
                    // not from mDetails.id.
                    bundle.putInt("orderId", mDetails!!.getWuliu().get(0).getOrder_id())
                    bundle.putInt("wuliuId", mDetails!!.getWuliu().get(0).getId())
                    onIntent(OrderLogisticsAct::class.java, bundle)
                }
            }
        })

        text_cancel.setOnClickListener(object : View.OnClickListener {  // 取消订单
            override fun onClick(v: View?) {
                mTipsDialog!!.show()
                mTipsDialog!!.setTipsTitle("提示")
                mTipsDialog!!.setTips("确定要取消该订单吗？")
                mTipsDialog!!.setOnClickListener(object : TipsDialog.OnClick {
                    override fun click(view: View) {
                        when(view.id) {
                            R.id.tv_confirm -> {
                                // onOrderAction reloads the details after success, so the buttons
                                // switch to match the new status.
                                onOrderAction(mDetails!!.id, HttpUrls.ORDER_CANCEL_URL)
                            }
                        }
                    }
                })
            }
        })

        text_delete.setOnClickListener(object : View.OnClickListener {   // 删除订单
            override fun onClick(v: View?) {
                mTipsDialog!!.show()
                mTipsDialog!!.setTipsTitle("提示")
                mTipsDialog!!.setTips("您确定要删除该订单吗？删除后不可恢复。")
                mTipsDialog!!.setOnClickListener(object : TipsDialog.OnClick {
                    override fun click(view: View) {
                        when(view.id) {
                            R.id.tv_confirm -> {
                                // onDelOrderAction closes the screen after success instead of
                                // reloading, since there is no order left to show.
                                onDelOrderAction(mDetails!!.id, HttpUrls.ORDER_DELETE_URL)
                            }
                        }
                    }
                })
            }
        })

        text_confirm.setOnClickListener(object : View.OnClickListener {      // 确认收货
            override fun onClick(v: View?) {
                mTipsDialog!!.show()
                mTipsDialog!!.setTipsTitle("温馨提示")
                mTipsDialog!!.setTips("请务必确认您已经收到货。")
                mTipsDialog!!.setOnClickListener(object : TipsDialog.OnClick {
                    override fun click(view: View) {
                        when(view.id) {
                            R.id.tv_confirm -> {
                                onOrderAction(mDetails!!.id, HttpUrls.ORDER_ACCEPT_URL)
                            }
                        }
                    }
                })
            }
        })

        text_pay.setOnClickListener(object : View.OnClickListener {         // 去支付
            override fun onClick(v: View?) {
                // The prepay object is rebuilt from the loaded details. It also carries the
                // countdown's current remaining seconds and the balance, so the pay screen
                // continues from the same deadline instead of the value first loaded.
                var resp: OrderPrepayResp = OrderPrepayResp()
                resp.setOrder_number(mDetails!!.order_number)
                resp.setOrder_id(mDetails!!.id)
                resp.setUid(mDetails!!.uid)
                resp.setPay_price(mDetails!!.pay_price)
                resp.setZfend_time(mPayEndTime)
                resp.setBalance(mBalance)
                var bundle: Bundle= Bundle()
                bundle.putSerializable("prepayOrder", resp)
                bundle.putInt("dataType", 2)
                // Every child screen uses request code 8888, and onActivityResult reloads the
                // order for that code whatever result was returned.
                onIntentForResult(OrderPayAct::class.java, bundle, 8888)
            }
        })

        text_apply_refund.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var bundle: Bundle= Bundle()
                bundle.putInt("orderId", mDetails!!.id)
                bundle.putDouble("payPrice", mDetails!!.pay_price)
                // The refund screen receives the main order status from status_info together with
                // the paid amount.
                bundle.putInt("orderStatus", mDetails!!.status_info.orderStatus)
                onIntentForResult(OrderRefundApplyAct::class.java, bundle, 8888)
            }
        })

        text_add_comment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var pList: ArrayList<OrderCommentItem> = ArrayList<OrderCommentItem>()
                // Builds one comment entry for each product row in the adapter. Each entry copies
                // the row id, order id, product id and display fields from info_json. The order id
                // in the bundle comes from the intent extra, not from mDetails.
                for(resp: OrderResp.SonListResp in mAdapter!!.getData()) {
                    var item: OrderCommentItem = OrderCommentItem()
                    item.setOrderId(resp.order_id)
                    item.setReturnId(resp.id)
                    item.pId = resp.product_id
                    item.pTitle = resp.info_json.title
                    item.pImgUrl = resp.info_json.imgurl
                    item.pPrice = resp.info_json.new_price
                    item.pCount = resp.info_json.total_num
                    item.setSpec(resp.info_json.spec)
                    pList.add(item)
                }
                var bundle: Bundle= Bundle()
                bundle.putInt("orderId", getOrderId())
                bundle.putSerializable("pList", pList)
                onIntentForResult(OrderCommentAct::class.java, bundle, 8888)
            }
        })

        text_comment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var bundle: Bundle= Bundle()
                bundle.putInt("orderId", mDetails!!.id)
                onIntentForResult(OrderCommentListAct::class.java, bundle, 8888)
            }
        })

        text_order_status_msg.setOnClickListener(object : View.OnClickListener {      // 物流
            override fun onClick(v: View?) {
                // Only statuses 3 and 4 make the status message act as a link to logistics. For
                // any other status a tap returns at once. The rest repeats the text_wuliu logic.
                if(mDetails!!.status_info.getOrderStatus() != 3 && mDetails!!.status_info.getOrderStatus() != 4) {
                    return
                }
                if(mDetails!!.getWuliu().size > 1 ) {
                    var dialog: OrderWuliuDialog= OrderWuliuDialog(getContext(), object : OrderWuliuDialog.OnClick {
                        override fun click(wuliu: LogisticsResp) {
                            var bundle: Bundle= Bundle()
                            bundle.putInt("orderId", wuliu.getOrder_id())
                            bundle.putInt("wuliuId", wuliu.getId())
                            onIntent(OrderLogisticsAct::class.java, bundle)
                        }
                    })
                    dialog.show()
                    dialog.setWuLiuList(mDetails!!.getWuliu())
                } else if(mDetails!!.getWuliu().size == 1) {
                    var bundle: Bundle= Bundle()
                    bundle.putInt("orderId", mDetails!!.getWuliu().get(0).getOrder_id())
                    bundle.putInt("wuliuId", mDetails!!.getWuliu().get(0).getId())
                    onIntent(OrderLogisticsAct::class.java, bundle)
                }
            }
        })
    }

    override fun initData() {
        // The blocking loader is shown only on first entry. Pull-to-refresh calls the same loader
        // without it, and onRequestFinish dismisses both indicators.
        showLoading("")
        onLoadOrderDetailsAction()
    }

    /**
     * 刷新加载布局
     */
    private fun initRefreshLayout() {
        // Load-more is enabled, but its listener only ends the gesture because the details come as
        // one page. onRequestFinish also marks the footer as having no more data.
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                onLoadOrderDetailsAction()
            }
        })
        smartRefreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                smartRefreshLayout.finishLoadMore()
            }
        })
    }

    /**
     * 订单适配器
     */
    private fun initOrderRecyclerView() {
        var manager: LinearLayoutManager= LinearLayoutManager(getContext())

        // Turning off nested scrolling keeps the product list from scrolling on its own, so it
        // moves together with the surrounding layout.
        recyclerView.setHasFixedSize(true)
        recyclerView.setNestedScrollingEnabled(false)
        recyclerView.setFocusableInTouchMode(false)
        manager.setSmoothScrollbarEnabled(true)
        recyclerView.setLayoutManager(manager)

        // The adapter is created once here. Each reload then replaces its data through
        // setOrderProductList.
        mAdapter= OrderItemAdapter(recyclerView)
        recyclerView.setAdapter(mAdapter)

        val animator: DefaultItemAnimator = DefaultItemAnimator()
        recyclerView.setItemAnimator(animator)

        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(
                parent: ViewGroup?,
                childView: View?,
                position: Int
            ) {
                // position indexes the adapter's current data, which is the product_list from the
                // last successful load.
                var resp: OrderResp.SonListResp = mAdapter!!.getData().get(position)
                // Only a tap on the product row opens the product page. Other child taps are
                // ignored.
                if(childView!!.id == R.id.layout_order) {
                    var bundle: Bundle= Bundle()
                    bundle.putInt("pId", resp.product_id)
                    onIntent(ShopDetailsAct::class.java, bundle)
                }
            }

        })
    }

    /**
     * 获取订单ID
     */
    fun getOrderId(): Int {
        // A missing extras bundle or missing key gives 0. onLoadOrderDetailsAction and
        // onLoadLogisticsAction treat 0 as an invalid order and send no request.
        val extras: Bundle = intent.extras ?: return 0
        return extras.getInt("orderId", 0)
    }

    /**
     * Defaults to 0 and is sent unchanged as the after_type request parameter.
     */
    fun getOrderAfterType(): Int {
        val extras: Bundle = intent.extras ?: return 0
        return extras.getInt("afterType", 0)
    }

    /**
     * All eight action buttons are hidden first so each reload starts from a clean state, and each
     * case then shows only its own buttons. fun_layout and the time rows are set in only some
     * branches, so they keep whatever state they had before. For example, status 2 does not touch
     * fun_layout.
     */
    fun setOrderStatus(details: OrderDetailsResp) {
        var status: OrderStatusResp = details.status_info

        text_add_comment.visibility= View.GONE
        text_comment.visibility= View.GONE
        text_wuliu.visibility= View.GONE
        text_delete.visibility= View.GONE

        text_cancel.visibility= View.GONE
        text_apply_refund.visibility= View.GONE
        text_confirm.visibility= View.GONE
        text_pay.visibility= View.GONE

        // The server's message is the default status text. Cases 6 to 8 overwrite it with fixed
        // text.
        text_order_status.setText(status.getMsg())
        when(status.getOrderStatus()) {
            1 -> {   // 待支付
                text_order_status.setTextColor(Color.parseColor("#5C8FED"))
                if(timingThread == null) {
                    timingThread= TimingThread()
                    timingThread!!.setThreadDelayMillis(1000)
                    timingThread!!.setLoadListener(this)
                }
                // startThread is called on every reload that reports status 1. The same thread
                // instance is reused across those reloads.
                timingThread!!.startThread()
                // Calls onLoading once right away so the countdown text appears without waiting
                // for the first tick. This first call also takes one second off mPayEndTime.
                onLoading()

                pay_time_layout.visibility= View.GONE
                pay_time_line.visibility= View.GONE

                close_time_layout.visibility= View.GONE

                fun_layout.visibility= View.VISIBLE
                text_pay.visibility= View.VISIBLE
                text_cancel.visibility= View.VISIBLE

            }
            2 -> {    // 待发货
                text_order_status.setTextColor(Color.parseColor("#5C8FED"))
                text_order_status_msg.setText("您已成功支付订单，请等待发货")
                close_time_layout.visibility= View.GONE
            }
            3 -> {    // 待收货
                text_order_status.setTextColor(Color.parseColor("#5C8FED"))
                text_order_status_msg.setText("如有问题请联系客服" + getKefuMobile())
                close_time_layout.visibility= View.GONE

                // For send_type 1 the action bar is hidden, so a pickup order gets no
                // confirm-receipt button here.
                if(details.send_type == 1) {  // 自提点
                    fun_layout.visibility= View.GONE
                    close_time_layout.visibility= View.GONE
                } else {
                    // For delivered orders the ship-time row and the confirm-receipt button are
                    // shown.
                    send_time_layout.visibility= View.VISIBLE
                    send_time_line.visibility= View.VISIBLE

                    fun_layout.visibility= View.VISIBLE

                    text_apply_refund.visibility= View.GONE
                    text_wuliu.visibility= View.GONE
                    text_confirm.visibility= View.VISIBLE
                }
            }
            4 -> {    // 待评价
                text_order_status.setTextColor(Color.parseColor("#5C8FED"))
                text_order_status_msg.setText("期待您对本次购物作出评价喔！")

                send_time_layout.visibility= View.VISIBLE
                send_time_line.visibility= View.VISIBLE

                // For statuses 4 and 5 the close-time row is relabelled as receipt time.
                // setOrderDetails then fills it with update_date.
                text_close_time_title.setText("收货时间")

                fun_layout.visibility= View.VISIBLE
                text_add_comment.visibility= View.VISIBLE
                text_wuliu.visibility= View.GONE
                text_delete.visibility= View.VISIBLE
            }
            5 -> {  // 已评价订单
                text_order_status.setTextColor(Color.parseColor("#5C8FED"))
                text_order_status_msg.setText("如有问题请联系客服" + getKefuMobile())

                send_time_layout.visibility= View.VISIBLE
                send_time_line.visibility= View.VISIBLE

                text_close_time_title.setText("收货时间")

                fun_layout.visibility= View.VISIBLE
                text_comment.visibility= View.VISIBLE
                text_wuliu.visibility= View.GONE
                text_delete.visibility= View.VISIBLE
            }
            6 -> {  // 退款成功
                // Statuses 6 to 8 ignore the server message and show fixed text instead.
                text_order_status.setText("退款成功")
                text_order_status.setTextColor(Color.parseColor("#000000"))
                text_order_status_msg.setText("订单金额将退回至您的账户")
            }
            7 -> {  // 取消订单
                text_order_status.setText("交易关闭")
                text_order_status.setTextColor(Color.parseColor("#000000"))
                text_order_status_msg.setText("关闭原因：用户取消")

                // Closed orders, whether cancelled or timed out, offer only the delete action.
                fun_layout.visibility= View.VISIBLE
                text_delete.visibility= View.VISIBLE
            }
            8 -> {  // 超时未支付
                text_order_status.setText("交易关闭")
                text_order_status.setTextColor(Color.parseColor("#000000"))
                text_order_status_msg.setText("关闭原因：超时未支付，订单已关闭")

                fun_layout.visibility= View.VISIBLE
                text_delete.visibility= View.VISIBLE
            }
        }
    }

    /**
     * 设置售后状态
     */
    fun setRefundOrderStatus(afterStatus: Int, statusInfo: OrderStatusResp) {
        // Takes the place of setOrderStatus when the order has an after-sales status. It does not
        // change button visibility, does not start the countdown and does not update mBalance or
        // mPayEndTime, so those keep their earlier state. statusInfo's code picks the message. In
        // the afterStatus-nonzero branch codes 1, 2, 4 and 6 share one message while 3 and 5 have
        // their own. Any code not listed leaves the previous message in place.
        text_order_status.setText(statusInfo.getMsg())

        var status: Int= statusInfo.getOrderStatus()

        if(afterStatus == 0) {
            when(status) {
                1 -> {
                    text_order_status.setTextColor(Color.parseColor("#16CFD0"))
                    text_order_status_msg.setText("订单金额将退回至您的账户")
                }
                2 -> {
                    text_order_status.setTextColor(Color.parseColor("#16CFD0"))
                    text_order_status_msg.setText("订单金额将退回至您的账户")
                }
                3 -> {  // 审核失败

                    text_order_status.setTextColor(Color.parseColor("#16CFD0"))
                    text_order_status_msg.setText("您的退款申请未通过！")
                }
                5 -> { // 退款成功
                    text_order_status.setTextColor(Color.parseColor("#16CFD0"))
                    text_order_status_msg.setText("订单金额已退回至您的账户，请注意查收")
                }
            }
        } else {
            when(status) {
                1 -> {

                    text_order_status.setTextColor(Color.parseColor("#16CFD0"))
                    text_order_status_msg.setText("订单金额将退回至您的账户")
                }
                2 -> {

                    text_order_status.setTextColor(Color.parseColor("#16CFD0"))
                    text_order_status_msg.setText("订单金额将退回至您的账户")
                }
                3 -> { // 审核失败

                    text_order_status.setTextColor(Color.parseColor("#16CFD0"))
                    text_order_status_msg.setText("您的退款申请未通过！")
                }
                4 -> {

                    text_order_status.setTextColor(Color.parseColor("#16CFD0"))
                    text_order_status_msg.setText("订单金额将退回至您的账户")
                }
                5 -> { // 退款成功
                    text_order_status.setTextColor(Color.parseColor("#16CFD0"))
                    text_order_status_msg.setText("订单金额已退回至您的账户，请注意查收")
                }
                6 -> {
                    text_order_status.setTextColor(Color.parseColor("#16CFD0"))
                    text_order_status_msg.setText("订单金额将退回至您的账户")
                }
            }
        }
    }

    /**
     * 地址姓名电话
     */
    private fun setOrderAddress(userName: String, phone: String, address: String) {
        // Name and phone share one line, separated by a space. For pickup orders the caller passes
        // the site's contact name and mobile, and prefixes the address with the site name.
        text_user.setText("" + userName + " " + phone)
        text_address.setText(address)
    }

    /**
     * 商品列表
     */
    private fun setOrderProductList(productList: ArrayList<OrderResp.SonListResp>) {
        // Replaces the whole list with this load's product rows.
        mAdapter!!.setData(productList)
    }

    /**
     * 订单详情
     */
    private fun setOrderDetails(details: OrderDetailsResp) {
        // Stored only after the status views have been set in the success callback. The button
        // handlers therefore see the new details only once this step has run.
        mDetails= details
        text_floor.setText("${details.floor}楼")
        // An elevator value of 1 shows yes. Any other value shows none.
        text_is_elevator.setText((if(details.elevator == 1) "是" else "无"))
        text_total_price.setText("¥" + stringToFormat(details.total_price.toString()))

        text_freight_price.setText("¥" + stringToFormat(details.send_price.toString()))
        // The deducted amount is shown with a leading minus sign.
        text_wallet_price.setText("-¥" + stringToFormat(details.dk_money.toString()))
        text_pay_price.setText("￥" + stringToFormat(details.pay_price.toString()))
        text_remark.setText(details.remark)
        // The line count is only known after layout, so gravity is chosen in a global layout
        // callback. Text longer than one line is aligned left, and a single line is aligned right.
        text_remark.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                var lineCount: Int= text_remark.getLineCount()
                if(lineCount > 1) {
                    text_remark.setGravity(Gravity.LEFT)
                } else {
                    text_remark.setGravity(Gravity.RIGHT)
                }
            }
        })
        text_order_code.setText(details.order_number)
        text_create_time.setText(details.create_date)

        // This runs after setOrderStatus, so the pay-time row's visibility depends only on whether
        // pay_time is empty, whatever the status branch set earlier.
        if(details.pay_time.isEmpty()) {
            pay_time_layout.visibility= View.GONE
            pay_time_line.visibility= View.GONE
        } else {
            pay_time_layout.visibility= View.VISIBLE
            pay_time_line.visibility= View.VISIBLE
            text_pay_time.setText(details.pay_time)
        }

        text_send_time.setText(details.send_time)
        // The close-time row is updated only for statuses 4, 5, 7 and 8. An empty update_date
        // hides it. For other statuses it keeps what setOrderStatus or an earlier load gave it.
        if(details.status_info.getOrderStatus() == 4
            || details.status_info.getOrderStatus() == 5
            || details.status_info.getOrderStatus() == 7
            || details.status_info.getOrderStatus() == 8) {
            if(details.update_date.isEmpty()) {
                close_time_layout.visibility= View.GONE
            } else {
                close_time_layout.visibility= View.VISIBLE
                text_close_time.setText(details.update_date)
            }
        }
    }

    /**
     * 订单照片
     */
    private fun setOrderTakePhoto(imgData: ArrayList<ImgResp>) {
        // An empty list hides only the photo heading. With images, their URLs are passed to the
        // grid and this activity becomes its delegate, so taps reach onClickNinePhotoItem.
        if(imgData.size == 0) {
            text_order_take_photo.visibility= View.GONE
        } else {
            text_order_take_photo.visibility= View.VISIBLE

            var imgList: ArrayList<String> = ArrayList<String>()
            for(resp: ImgResp in imgData) {
                imgList.add(resp.getImgurl())
            }
            snpl_photos.setData(imgList)
            snpl_photos.setDelegate(this)
        }
    }

    /**
     * 订单详情接口
     */
    private fun onLoadOrderDetailsAction() {
        // With no valid order id the screen shows a toast and sends no request.
        if(getOrderId() == 0) {
            showToast("订单信息有误")
            return
        }

        var map: HashMap<String, String> = HashMap<String, String>()
        map.put("uid", getUId().toString())
        map.put("token", getToken())
        map.put("order_id", getOrderId().toString())
        map.put("after_type", getOrderAfterType().toString())
        onRequestAction(HttpUrls.ORDER_DETAILS_URL, HttpUrls.getRequestBody(map), object : IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                var jsonObject: JSONObject = JSONObject(response)

                // The order itself is under "data". balance and zfend_time are read from the top
                // level of the response.
                var dataJson: String = jsonObject.getString("data")
                var details: OrderDetailsResp?= Gson().fromJson(dataJson, OrderDetailsResp::class.java)
                // A null result from Gson stops processing, so no view and no mDetails change for
                // this response.
                if(details == null) {
                    showToast("订单信息有误")
                    return
                }

                var afterStatus: Int= details.after_status

                // Balance and the pay deadline are read only on the non-after-sales path. On an
                // after-sales order they keep their earlier values.
                if(afterStatus > 0) {  // 是否有售后
                    setRefundOrderStatus(afterStatus, details.status_info)
                } else {
                    mBalance= jsonObject.getDouble("balance")
                    mPayEndTime= jsonObject.getLong("zfend_time")
                    setOrderStatus(details)
                }

                // send_type 1 means a pickup point. If site is null, the address section keeps its
                // previous title and text.
                if(details.send_type == 1) { // 自提点
                    var site: OrderDetailsResp.OrderSiteResp?= details.site
                    if(site != null) {
                        text_address_title.setText("自提点地址")
                        setOrderAddress(site.lx_name, site.mobile, (site.name + "： " + site.address))
                    }
                } else {
                    text_address_title.setText("收货地址")
                    setOrderAddress(details.order_user, details.order_mobile, details.address)
                }
                // setOrderDetails runs after the status setters, so its pay-time and close-time
                // visibility rules override theirs.
                setOrderProductList(details.getProduct_list())
                setOrderDetails(details)
                setOrderTakePhoto(details.getImgarr())
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                // Ends the blocking loader and the pull-to-refresh animation, and marks load-more
                // as finished.
                hideLoading()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMoreWithNoMoreData()
            }

        })
    }

    /**
     * 订单操作
     */
    fun onOrderAction(orderId: Int, url: String) {
        // Shared by cancel and confirm-receipt; the url decides which action is posted. On success
        // the server message is shown and the details are reloaded with the loader shown again.
        showLoading("")
        var map: HashMap<String, String> = HashMap<String, String>()
        map.put("uid", getUId().toString())
        map.put("token", getToken())
        map.put("order_id", orderId.toString())
        onRequestAction(url, HttpUrls.getRequestBody(map), object : IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                showLoading("")
                onLoadOrderDetailsAction()
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }

        })
    }

    /**
     * 删除订单
     */
    fun onDelOrderAction(orderId: Int, url: String) {
        // Same request shape as onOrderAction. On success the message is shown and the screen
        // finishes 500 ms later, so the toast appears before the screen closes.
        showLoading("")
        var map: HashMap<String, String> = HashMap<String, String>()
        map.put("uid", getUId().toString())
        map.put("token", getToken())
        map.put("order_id", orderId.toString())
        onRequestAction(url, HttpUrls.getRequestBody(map), object : IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        finish()
                    }
                }, 500)
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }

        })
    }

    /**
     * 加载物流信息
     */
    private fun onLoadLogisticsAction() {
        // Reads data.wuliu_info.Traces as a list of LogisticsResp. If the list is empty or Gson
        // returns null, the status message says there is no logistics info. Otherwise it shows the
        // AcceptStation of the first entry.
        if(getOrderId() == 0) {
            showToast("订单有误")
            return
        }
        showLoading("")

        var map: HashMap<String, String> = HashMap<String, String>()
        map.put("uid", getUId().toString())
        map.put("token", getToken())
        map.put("order_id", getOrderId().toString())
        onRequestAction(HttpUrls.ORDER_LOGISTICS_URL, HttpUrls.getRequestBody(map), object : IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                var jsonObject: JSONObject= JSONObject(response)
                var wuliuInfo: JSONObject = jsonObject.getJSONObject("data").getJSONObject("wuliu_info")

                var data: List<LogisticsResp>? = Gson().fromJson(wuliuInfo.getString("Traces"), object : TypeToken<List<LogisticsResp>>() {}.getType())
                if(data == null) {
                    // A null from Gson is replaced with an empty list so the size check below can
                    // run.
                    data= ArrayList<LogisticsResp>()
                }
                if(data.size == 0) {
                    text_order_status_msg.setText("暂无物流信息")
                } else {
                    text_order_status_msg.setText("物流信息：" + data.get(0).AcceptStation)
                }
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMoreWithNoMoreData()
            }

        })
    }

    /**
     * 接收结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from a child started with 8888 reloads the order, so the status and buttons
        // reflect what that screen did.
        if(requestCode == 8888) {
            showLoading("")
            onLoadOrderDetailsAction()
        }
    }

    /**
     * 九宫格图片
     */
    override fun onClickNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        model: String?,
        models: ArrayList<String>?
    ) {
        //查看图片
        var savePath: File= File(BaseSDPath.BASE_ALBUM_IMG_PATH)
        // Captured images are saved under BASE_ALBUM_IMG_PATH. With one photo the single preview
        // is used. With more than one, the whole list opens at the tapped position. For example, a
        // tap on the third of three photos opens the list at index 2. With no photos the intent is
        // built without any photos.
        var previewBuilder: BGAPhotoPreviewActivity.IntentBuilder= BGAPhotoPreviewActivity.IntentBuilder(mContext)
            .saveImgDir(savePath)
        if(snpl_photos.getItemCount() == 1) {
            previewBuilder.previewPhoto(snpl_photos.getData().get(0))
        } else {
            if(snpl_photos.getItemCount() > 1) {
                previewBuilder.previewPhotos(snpl_photos.getData())
                    .currentPosition(position)
            }
        }
        mContext.startActivity(previewBuilder.build())
    }

    /**
     * The grid is used only for viewing here, so its delete, reorder and add callbacks do nothing.
     */
    override fun onClickDeleteNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        model: String?,
        models: ArrayList<String>?
    ) {

    }

    override fun onNinePhotoItemExchanged(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        fromPosition: Int,
        toPosition: Int,
        models: ArrayList<String>?
    ) {
    }

    override fun onClickAddNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        models: ArrayList<String>?
    ) {

    }

    /**
     * 支付计时器
     */
    override fun onLoading() {
        // Runs on each timer tick and once directly from setOrderStatus. When the remaining time
        // reaches 0 the thread is stopped and the text is left as it was. Otherwise the formatted
        // time is coloured from index 2, just after the two-character prefix, for its full length,
        // and the count then drops by one. Example: 3725 gives "01小时02分05秒", a 14-character span
        // from index 2 to 16, and the count then becomes 3724.
        if(mPayEndTime == 0.toLong()) {
            timingThread!!.stopThread()
            return
        }
        var timeFormat: String= getTimeFormat(mPayEndTime)
        var str: SpannableString= SpannableString("请在"+ timeFormat +"内完成支付，超时订单将自动取消")
        var colorSpan: ForegroundColorSpan= ForegroundColorSpan(Color.parseColor("#5C8FED"))
        str.setSpan(colorSpan, 2, 2 + timeFormat.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text_order_status_msg.setText(str)

        mPayEndTime--
    }

    /**
     * Splits a second count into hours, minutes and seconds and pads each part below 10 with a
     * leading zero. Hours are not capped at 24. Example: 100000 gives 27, 46 and 40, so the result
     * is "27小时46分40秒".
     */
    fun getTimeFormat(time: Long): String {
        var hour: Long= time/3600     // 小时
        var minute: Long= (time%3600)/60      // 分钟
        var second: Long= (time%3600)%60      // 秒

        var sbTime: StringBuilder= StringBuilder()
        sbTime.append("" + ( if (hour < 10) "0$hour" else hour))
            .append("小时")
            .append("" + ( if (minute < 10) "0$minute" else minute))
            .append("分")
            .append(if (second < 10) "0$second" else second)
            .append("秒")
        return sbTime.toString()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending requests are cancelled before the timer is stopped and cleared, so no further
        // ticks or responses reach this screen's views.
        onCancelRequest()
        if(timingThread != null) {
            timingThread!!.stopThread()
            timingThread= null
        }
    }
}
