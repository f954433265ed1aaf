/*
 * Displays one order's after-sale refund request and lets the buyer cancel it, edit the return
 * tracking number, re-apply or call customer service. initData and pull-to-refresh call
 * onLoadOrderDetailsAction, which posts the order id from the launching intent and parses the
 * reply into OrderDetailsResp. It then fills the fields, chooses the status message and action
 * buttons, and lists the evidence photos. When the seller has agreed and the goods must be
 * returned, a TimingThread ticks once a second through onLoading, counting mSendEndTime down in
 * the status line. Screens opened with request code 8888 trigger a reload on return, and a
 * successful cancel closes this screen.
 */
package com.valtavia.materials.ui.act.shop.order

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity

import com.google.gson.Gson
import com.valtavia.library.utils.thread.TimingThread
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.BaseSDPath
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.ImgResp
import com.valtavia.materials.http.resp.OrderDetailsResp
import com.valtavia.materials.http.resp.OrderRefundResp
import com.valtavia.materials.http.resp.OrderStatusResp
import com.valtavia.materials.utils.CallPhoneUtil
import com.valtavia.materials.utils.bga.BGASortableNinePhotoLayout
import com.valtavia.materials.utils.dialog.TipsDialog

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.act_order_refund_details.*

import org.json.JSONObject

/**
 * 退款详情
 */
class OrderRefundDetailsAct : ProAct() , BGASortableNinePhotoLayout.Delegate , TimingThread.ITimingThreadListener{

    /**
     * Remaining seconds in the return-shipping deadline, copied from order_jh_out_time on each
     * load. getTimeFormat renders it as days, hours and minutes, and onLoading subtracts one per
     * tick. At 0 the countdown stops.
     */
    var mSendEndTime:Long=0

    var mKuaiDiCodeId:Int=0

    /**
     * Created lazily, only by status 2 of the non-zero status table, then reused across reloads.
     * setRefundOrderStatus stops it on every status update, and onDestroy releases it.
     */
    private var timingThread: TimingThread? = null

    /**
     * One confirm dialog shared by both cancel buttons. Each click re-sets its title, text and
     * listener, so whichever button opened it decides what confirm does.
     */
    var mTipsDialog:TipsDialog?=null

    /**
     * Set by setOrderDetails after a successful load. The cancel, edit and apply handlers read it
     * with !!, so they depend on a completed load.
     */
    var mDetails:OrderDetailsResp?=null

    override fun getLayoutId(): Int = R.layout.act_order_refund_details

    override fun init() {

        setTitle("退款详情")

        initRefreshLayout()

        mTipsDialog= TipsDialog(getContext())

    }

    override fun initListener() {

        // 撤销售后申请
        text_cancel_refund.setOnClickListener {
            mTipsDialog!!.show()
            mTipsDialog!!.setTipsTitle("温馨提示")
            mTipsDialog!!.setTips("确定要撤销退款吗？")

            // Only the confirm button acts. It cancels the refund application identified by the
            // loaded apply_info id, and other views in the dialog are ignored.
            mTipsDialog!!.setOnClickListener(object : TipsDialog.OnClick{
                override fun click(view: View) {
                    if (view.id==R.id.tv_confirm){
                        onCancelOrderRefundAction(mDetails!!.apply_info.id)
                    }
                }
            })

        }

        // 运单编号修改
        text_edit_code.setOnClickListener {
            // Opens the courier screen for this order and application. Request code 8888 makes
            // onActivityResult reload the details when it returns.
            val bundle=Bundle()
            bundle.putInt("orderId",getOrderId())
            bundle.putInt("refundApplyId",mDetails!!.apply_info.id)
            onIntentForResult(OrderRefundCourierAct::class.java,bundle,8888)
        }

        // 撤销退款申请
        text_fun_cancel_refund.setOnClickListener {
            mTipsDialog!!.show()
            mTipsDialog!!.setTipsTitle("温馨提示")
            mTipsDialog!!.setTips("确定要撤销退款吗？")

            mTipsDialog!!.setOnClickListener(object : TipsDialog.OnClick{
                override fun click(view: View) {
                    if (view.id==R.id.tv_confirm){
                        onCancelOrderRefundAction(mDetails!!.apply_info.id)
                    }
                }
            })

        }

        // Each tap builds a new dialog that shows the customer service number from getKefuMobile.
        // Confirm opens the dialer with that number.
        findViewById<MediumTextView>(R.id.text_contact).setOnClickListener {

            val dialog=TipsDialog(getContext(),TipsDialog.OnClick { view ->
                if (view.id==R.id.tv_confirm){
                    CallPhoneUtil.callPhoneToDial(getContext(),getKefuMobile())
                }
            })
            dialog.show()
            dialog.setTipsTitle("客服热线")
            dialog.setTips(getKefuMobile())
            dialog.setCancelText("取消")
            dialog.setConfirmText("确认")
        }

        // Re-applying after a refusal passes the existing refundApplyId along with the paid
        // amount. The plain apply button below sends only the order id and price. Both screens use
        // request code 8888 to trigger a reload.
        text_apply_again.setOnClickListener {
            val bundle=Bundle()
            bundle.putInt("orderId",getOrderId())
            bundle.putDouble("payPrice",mDetails!!.pay_price)
            bundle.putInt("refundApplyId",mDetails!!.apply_info.id)
            onIntentForResult(OrderRefundApplyAct::class.java,bundle,8888)
        }

        text_fun_apply_refund.setOnClickListener {
            val bundle=Bundle()
            bundle.putInt("orderId",getOrderId())
            bundle.putDouble("payPrice",mDetails!!.pay_price)
            onIntentForResult(OrderRefundApplyAct::class.java,bundle,8888)
        }


    }

    override fun initData() {

        // The loading indicator shown here is hidden in the request's onRequestFinish.
        showLoading("")

        onLoadOrderDetailsAction()

    }

    private fun initRefreshLayout() {
        // Load-more is enabled, but its listener ends immediately, so a pull-up never fetches
        // anything. Each finished request also marks the list as having no more data.
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setOnRefreshListener {
            onLoadOrderDetailsAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            smartRefreshLayout.finishLoadMore()
        }
    }

    fun getOrderId():Int{
        // A missing extras bundle or a missing key both give 0, which onLoadOrderDetailsAction
        // rejects before sending anything.
        return intent.extras?.getInt("orderId",0)?:0
    }

    private fun setOrderDetails(details:OrderDetailsResp){

        mDetails=details

        val data:OrderRefundResp=details.apply_info

        // This is overwritten on every reload, so a running countdown restarts from the server's
        // value.
        mSendEndTime= data.order_jh_out_time

        text_refund_code.text=data.order_number

        text_apply_time.text=data.create_time

        // An empty close_time, mail_time or rece_time hides both that row and its divider. A
        // non-empty one shows both and fills in the text.
        if (data.close_time.isEmpty()){
            cancel_time_layout.visibility=View.GONE
            cancel_time_line.visibility=View.GONE
        }else{
            cancel_time_layout.visibility=View.VISIBLE
            cancel_time_line.visibility=View.VISIBLE
            text_cancel_time.text=data.close_time
        }

        if (data.mail_time.isEmpty()){
            send_time_layout.visibility=View.GONE
            send_time_line.visibility=View.GONE
        }else{
            send_time_layout.visibility=View.VISIBLE
            send_time_line.visibility=View.VISIBLE
            text_send_time.text=data.mail_time
        }

        if (data.rece_time.isEmpty()){
            record_time_layout.visibility=View.GONE
            record_time_line.visibility=View.GONE
        }else{
            record_time_layout.visibility=View.VISIBLE
            record_time_line.visibility=View.VISIBLE
            text_record_time.text=data.rece_time
        }

        // Only apply_type 1 means refund without return; any other value is shown as return and
        // refund.
        text_refund_type.text=if (data.apply_type==1) "仅退款" else "退货退款"
        text_refund_why.text=data.reason
        // The amount goes through stringToFormat from the base class, and a yuan sign is put in
        // front.
        text_refund_price.text="¥"+stringToFormat("${data.refund_price}")
        text_refund_remark.text=data.content

        // Only null hides the tracking-number row. An empty string still shows the row with blank
        // text.
        if (data.kuaidi_hao==null){
            kuaidi_code_layout.visibility=View.GONE
        }else{
            kuaidi_code_layout.visibility=View.VISIBLE
            text_kuaidi_code.text=data.kuaidi_hao
        }

    }

    /**
     * orderStatus is the order-level order_status and chooses which table applies;
     * statusInfo.orderStatus chooses the case within it. statusInfo.msg is always shown as the
     * headline.
     */
    fun setRefundOrderStatus(orderStatus:Int,statusInfo: OrderStatusResp){
        text_refund_status.text=statusInfo.msg
        // A reload may bring another status, so the last status's action views and countdown go.
        fun_layout.visibility=View.GONE
        text_fun_cancel_refund.visibility=View.GONE
        refund_layout1.visibility=View.GONE
        refund_layout2.visibility=View.GONE
        timingThread?.stopThread()

        // A value of 0 handles only statuses 1, 2, 3 and 5, and never starts the countdown. Any
        // other order_status uses the second table. An unlisted status leaves the text colour and
        // message as they were, with no action views.
        if (orderStatus==0){
            when(statusInfo.orderStatus){
                // 买家已经申请退款，等待商家处理
                1->{
                    text_refund_status.setTextColor(Color.parseColor("#16CFD0"))
                    text_refund_status_msg.text="您已提交退款申请，等待商家处理"
                    fun_layout.visibility=View.VISIBLE
                    text_fun_cancel_refund.visibility=View.VISIBLE
                }
                // 同意退款
                2->{
                    text_refund_status.setTextColor(Color.parseColor("#16CFD0"))
                    val span=SpannableString("退款将于5个工作日内退至您的账户")
                    // Indices 4 to 9 highlight the five characters "5个工作日" in the preceding
                    // string.
                    span.setSpan(ForegroundColorSpan(Color.parseColor("#01C3C5")),4,9,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    text_refund_status_msg.text=span
                }
                // 商家拒绝退款
                3->{
                    text_refund_status.setTextColor(Color.parseColor("#000000"))
                    text_refund_status_msg.text="商家拒绝了您的退款申请"
                    fun_layout.visibility=View.VISIBLE
                    refund_layout2.visibility=View.VISIBLE
                }
                // 退款成功
                5->{
                    text_refund_status.setTextColor(Color.parseColor("#16CFD0"))
                    text_refund_status_msg.text="订单金额已退回至您的账户，请注意查收"
                }
            }
        }else{
            when(statusInfo.orderStatus){
                // 买家已经申请退款，等待商家处理
                1->{
                    text_refund_status.setTextColor(Color.parseColor("#16CFD0"))
                    text_refund_status_msg.text="您已提交退款申请，等待商家处理"
                    fun_layout.visibility=View.VISIBLE
                    text_fun_cancel_refund.visibility=View.VISIBLE
                }
                // 同意退款，等待买家退货
                2->{
                    text_refund_status.setTextColor(Color.parseColor("#16CFD0"))
                    text_refund_status_msg.text="商家已同意退款，请在5天内寄回商品"
                    fun_layout.visibility=View.VISIBLE
                    refund_layout1.visibility=View.VISIBLE

                    // The thread is built once and then reused. startThread runs each time status
                    // 2 is shown, after the stopThread call above, and onLoading then overwrites
                    // the message set just before.
                    if (timingThread==null){
                        timingThread= TimingThread()
                        timingThread!!.setThreadDelayMillis(1000)
                        timingThread!!.setLoadListener(this)
                    }
                    timingThread!!.startThread()
                }
                // 商家拒绝退款
                3->{
                    text_refund_status.setTextColor(Color.parseColor("#000000"))
                    text_refund_status_msg.text="商家拒绝了您的退款申请"
                    fun_layout.visibility=View.VISIBLE
                    refund_layout2.visibility=View.VISIBLE
                }
                // 退货物品已寄出，商家收到后会尽快给您操作退款
                4->{
                    text_refund_status.setTextColor(Color.parseColor("#16CFD0"))
                    text_refund_status_msg.text="退款商品已寄出，商家收到后会尽快给您操作退款"
                    fun_layout.visibility=View.GONE
                }
                // 退款成功
                5->{
                    text_refund_status.setTextColor(Color.parseColor("#16CFD0"))
                    text_refund_status_msg.text="订单金额已退回至您的账户，请注意查收"
                    fun_layout.visibility=View.GONE
                }
                // 退款将于5个工作日内到账
                6->{
                    text_refund_status.setTextColor(Color.parseColor("#16CFD0"))
                    val span=SpannableString("退款将于5个工作日内退至您的账户")
                    span.setSpan(ForegroundColorSpan(Color.parseColor("#16CFD0")),4,9,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    text_refund_status_msg.text=span
                    fun_layout.visibility=View.GONE
                }
            }
        }

    }

    private fun setOrderTakePhoto(imgData:ArrayList<ImgResp>){

        // An empty list hides only the label and its divider; the photo grid is left as it is.
        if (imgData.size==0){
            text_refund_take_photo.visibility=View.GONE
            refund_take_photo_line.visibility=View.GONE
        }else{
            text_refund_take_photo.visibility=View.VISIBLE
            refund_take_photo_line.visibility=View.VISIBLE
            // URLs keep the server's order, and the preview's current position indexes into that
            // same order. Setting the delegate routes taps to onClickNinePhotoItem.
            val imgUrl= arrayListOf<String>()
            for (img in imgData){
                imgUrl.add(img.imgurl)
            }

            snpl_photos.setData(imgUrl)

            snpl_photos.setDelegate(this)
        }

    }

    private fun onLoadOrderDetailsAction(){
        // A missing order id shows a toast and sends no request.
        if (getOrderId()==0){
            showToast("订单信息有误")
            return
        }

        val map:HashMap<String,String> = HashMap()
        map["uid"]=getUId().toString()
        map["token"]=getToken()
        map["order_id"]=getOrderId().toString()
        // The request always asks for after-sale type 1.
        map["after_type"]="1"

        onRequestAction(HttpUrls.ORDER_DETAILS_URL, HttpUrls.getRequestBody(map),object :
                IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {

                // The reply is parsed twice. JSONObject pulls out the "data" field as a string,
                // and Gson maps that string to OrderDetailsResp; getString throws if "data" is
                // absent.
                val data=JSONObject(response).getString("data")

                val details:OrderDetailsResp?=Gson().fromJson(data,OrderDetailsResp::class.java)

                if (details==null){
                    showToast("订单信息有误")
                    return
                }

                // 订单基础信息加载
                setOrderDetails(details)

                // 加载退款订单状态
                setRefundOrderStatus(details.order_status,details.status_info)

                // 图片证据加载
                if (details.apply_info!=null){
                    setOrderTakePhoto(details.apply_info.imgarr)
                }

            }

            // This hides the loading indicator, ends the pull-to-refresh animation and marks
            // load-more as exhausted.
            override fun onRequestFinish() {
                hideLoading()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMoreWithNoMoreData()
            }

            override fun onRequestError(response: String) {
            }
        })

    }

    /**
     * Sends the order id with the application id as buyafter_id. On success it shows the server's
     * message and closes the screen, so nothing is reloaded.
     */
    internal fun onCancelOrderRefundAction(applyId:Int){

        showLoading("")

        val map:HashMap<String,String> = HashMap()
        map["uid"]=getUId().toString()
        map["token"]=getToken()
        map["order_id"]=getOrderId().toString()
        map["buyafter_id"]=applyId.toString()

        onRequestAction(HttpUrls.ORDER_REFUND_CANCEL_URL, HttpUrls.getRequestBody(map),object :
                IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {

                showToast(msg)
                hideLoading()
                finish()

            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {
            }
        })

    }

    /**
     * Any result for request 8888 reloads the details, whatever the resultCode, including when the
     * user backs out.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode==8888){
            showLoading("")
            onLoadOrderDetailsAction()
        }
    }

    /**
     * 图片预览
     */
    override fun onClickNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
        // Previewed images may be saved to the app's album directory. One photo opens a
        // single-image preview, and several open a pager at the tapped position. With zero photos,
        // the builder starts with neither call.
        val file = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
        val builder = BGAPhotoPreviewActivity.IntentBuilder(mContext)
                .saveImgDir(file)
        if (snpl_photos.itemCount == 1) {
            builder.previewPhoto(snpl_photos.data[0])
        } else if (snpl_photos.itemCount > 1) {
            builder.previewPhotos(snpl_photos.data).currentPosition(position)
        }
        mContext.startActivity(builder.build())
    }

    /**
     * The grid here is only for viewing, so the add, delete and reorder callbacks do nothing.
     */
    override fun onClickAddNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, models: ArrayList<String>?) {}

    override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {}

    override fun onNinePhotoItemExchanged(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, fromPosition: Int, toPosition: Int, models: ArrayList<String>?) {}

    /**
     * TimingThread calls this about every 1000 ms, the delay set in setRefundOrderStatus. The zero
     * check runs before the decrement. With mSendEndTime at 1, the last message is shown and the
     * value drops to 0, and the next tick stops the thread.
     */
    override fun onLoading() {

        // 计算剩余时间
        if (mSendEndTime==0.toLong()){
            timingThread!!.stopThread()
            return
        }
        val timeFormat = getTimeFormat(mSendEndTime)

        // The prefix "商家已同意退款，请在" is 10 characters long, so the colour span starts at 10 and
        // covers exactly the formatted time. For example, 90061 gives "01天01小时01分", which is
        // coloured from index 10 to 20.
        val span=SpannableString("商家已同意退款，请在"+timeFormat+"内寄回商品")
        val colorSpan=ForegroundColorSpan(Color.parseColor("#16CFD0"))
        span.setSpan(colorSpan,10,10+timeFormat.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        text_refund_status_msg.text=span

        // Seconds are not shown, so the visible text changes only once a minute even though this
        // drops one second per tick.
        mSendEndTime -= 1

    }

    /**
     * time is a count of seconds. Leftover seconds are dropped, and each part is padded to at least
     * two digits. For example, 90061 gives 1 day, 1 hour and 1 minute, shown as "01天01小时01分". A
     * count of 100 days shows as "100天".
     */
    fun getTimeFormat(time: Long): String {

        val days = time / (60 * 60 * 24)

        // For 90061, the remainder after whole days is 90061 % 86400 = 3661. That gives 3661 /
        // 3600 = 1 hour, and 3661 % 3600 / 60 gives 1 minute.
        val hours = (time % (60 * 60 * 24)) / (60 * 60)

        val minutes = (time % (60 * 60)) /60

        var day=""
        var hour=""
        var minute=""

        if (days<10) {
            day="0$days"
        }else{
            day="$days"
        }

        if (hours<10){
            hour="0$hours"
        }else{
            hour="$hours"
        }

        if (minutes<10){
            minute="0$minutes"
        }else{
            minute="$minutes"
        }

        return "${day}天${hour}小时${minute}分"
    }

    override fun onDestroy() {
        super.onDestroy()

        // Requests still in flight are cancelled through the base class before the countdown
        // thread is stopped and dropped.
        onCancelRequest()

        if (timingThread!=null){
            timingThread!!.stopThread()
            timingThread=null
        }

    }
}
