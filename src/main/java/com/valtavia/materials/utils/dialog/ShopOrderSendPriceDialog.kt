/*
 * Lets the user pick a delivery method for an order in a bottom-anchored dialog and reports the
 * choice through the OnClick callback. setSendPriceInfo keeps the OrderSendPriceResp and fills in
 * the door and floor prices, plus the discount rows when they apply. Taps on the three choice
 * overlays set mSendType and redraw the check icons through setSelectStatus, and the acknowledge
 * button passes mSendType to onClick.click before dismissing. setSendPriceInfo has to run before
 * the door or floor overlay is tapped, because those branches read mSendPriceInfo with !!.
 */
package com.valtavia.materials.utils.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.ProDialog
import com.valtavia.materials.http.resp.OrderSendPriceResp

class ShopOrderSendPriceDialog(
    context: Context,
    private val onClick: OnClick
) : ProDialog(context) {
    /**
     * -1 means nothing is chosen, and 1, 2 and 3 match the take-mine, door and floor overlays.
     * Nothing here resets the value on dismiss, so a reused dialog keeps the last choice.
     */
    var mSendType:Int = -1
    var mSendPriceInfo:OrderSendPriceResp?=null
    override fun initWindow() {
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_shop_order_send_price
    }

    override fun initView() {
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    /**
     * 信息数据
     */
    fun setSendPriceInfo(sendPriceInfo: OrderSendPriceResp){
        mSendPriceInfo = sendPriceInfo
        val sendDoorView = findViewById<BoldTextView>(R.id.text_send_door)
        sendDoorView.text = "￥"+ this.stringToFormat(sendPriceInfo!!.send_door.toString())
        val sendFloorView = findViewById<BoldTextView>(R.id.text_send_floor)
        sendFloorView.text = "￥"+ this.stringToFormat(sendPriceInfo!!.send_floor.toString())
        // A mj_door of zero or below hides the door discount row. A positive value, say 5, shows
        // the row with "-￥" followed by stringToFormat applied to the value's toString. The same
        // variable is then reused for mj_floor and the floor row.
        var `val` = sendPriceInfo.mj_door
        if(`val`<=0){
            findViewById<LinearLayout>(R.id.door_layout).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.door_layout).visibility = View.VISIBLE
            val doorMjPriceView = findViewById<BoldTextView>(R.id.text_door_mj_price)
            doorMjPriceView.text = "-￥"+ this.stringToFormat(`val`.toString())
        }
        `val` = sendPriceInfo.mj_floor
        if(`val`<=0){
            findViewById<LinearLayout>(R.id.floor_layout).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.floor_layout).visibility = View.VISIBLE
            val floorMjPriceView = findViewById<BoldTextView>(R.id.text_floor_mj_price)
            floorMjPriceView.text = "-￥"+ this.stringToFormat(`val`.toString())
        }
    }

    override fun initData() {
        setOnClickListener(R.id.img_close)
        setOnClickListener(R.id.btn_know)
        setOnClickListener(R.id.img_take_mine_zhezhao)
        setOnClickListener(R.id.img_floor_zhezhao)
        setOnClickListener(R.id.img_door_zhezhao)
    }

    override fun onViewClick(v: View,) {
        when (v.id) {
            R.id.img_close -> {
                dismiss()
            }
            R.id.img_take_mine_zhezhao -> {
                mSendType = 1
                setSelectStatus()
            }
            R.id.img_door_zhezhao -> {
                // A send_lang of 3 blocks door delivery with a toast asking for another address
                // and leaves mSendType unchanged. The take-mine overlay has no such check.
                if(mSendPriceInfo!!.send_lang==3){
                    showToast("收货地址超出配送范围，建议切换收货地址")
                    return
                }
                mSendType = 2
                setSelectStatus()
            }
            R.id.img_floor_zhezhao -> {
                if(mSendPriceInfo!!.send_lang==3){
                    showToast("收货地址超出配送范围，建议切换收货地址")
                    return
                }
                mSendType = 3
                setSelectStatus()
            }
            R.id.btn_know -> {
                // Confirming with nothing chosen only shows a toast and keeps the dialog open.
                if(mSendType==-1){
                    showToast("请选择配送方式")
                    return
                }
                onClick.click(mSendType)
                dismiss()
            }
        }
    }

    interface OnClick {
        fun click(sendType:Int)
    }

    /**
     * Resets all three check icons to normal before marking the one that matches mSendType. At
     * most one icon is ever selected, and -1 leaves all three unselected.
     */
    fun setSelectStatus(){
        findViewById<ImageView>(R.id.img_take_mine).setImageResource(R.mipmap.pic_check_normal)
        findViewById<ImageView>(R.id.img_door).setImageResource(R.mipmap.pic_check_normal)
        findViewById<ImageView>(R.id.img_floor).setImageResource(R.mipmap.pic_check_normal)
        when(mSendType){
            (1)->{
                findViewById<ImageView>(R.id.img_take_mine).setImageResource(R.mipmap.pic_check_select)
            }
            (2)->{
                findViewById<ImageView>(R.id.img_door).setImageResource(R.mipmap.pic_check_select)
            }
            (3)->{
                findViewById<ImageView>(R.id.img_floor).setImageResource(R.mipmap.pic_check_select)
            }
            else->{}
        }
    }
}
