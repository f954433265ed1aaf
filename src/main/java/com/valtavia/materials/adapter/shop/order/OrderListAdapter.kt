/*
 * Binds each OrderResp to one order row, showing its date, status message, paid price and a coupon
 * and shipping line. It then picks the action buttons and colours from after_status and then
 * status_info.orderStatus. Last, it fills a nested RecyclerView with the order's son_list through
 * a new OrderItemAdapter. Taps on the registered child views go to whatever item-child listener
 * the host sets on this adapter. Inside the nested list, only a tap on layout_order is handled
 * here: it opens ShopDetailsAct for that product. Amounts pass through stringToFormat so they
 * always show two decimals.
 */
package com.valtavia.materials.adapter.shop.order

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.OrderResp
import com.valtavia.materials.ui.act.shop.ShopDetailsAct
import java.text.DecimalFormat

/**
 * Rows use R.layout.item_order, and the RecyclerView passed in is handed straight to the BGA base
 * adapter.
 */
class OrderListAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<OrderResp>(recyclerView, R.layout.item_order) {
    /**
     * Registers ten clickable ids so their taps reach the listener set through
     * setOnItemChildClickListener on this adapter; a view missing from this list gives no
     * child-click callback.
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
        helper.setItemChildClickListener(R.id.text_delete)
        helper.setItemChildClickListener(R.id.text_cancel)
        helper.setItemChildClickListener(R.id.text_wl)
        helper.setItemChildClickListener(R.id.text_details)
        helper.setItemChildClickListener(R.id.text_refund)
        helper.setItemChildClickListener(R.id.text_pay)
        helper.setItemChildClickListener(R.id.text_confirm)
        helper.setItemChildClickListener(R.id.text_comment)
        helper.setItemChildClickListener(R.id.text_query_comment)
    }

    /**
     * Texts are set first, then button visibility by status, then the nested product list; only
     * the nested list's own clicks are handled inside this method.
     */
    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: OrderResp) {
        val statusInfo = model.status_info
        helper.setText(R.id.text_date, model.create_date)
        val textStatus = helper.getTextView(R.id.text_status)
        textStatus.text = statusInfo.msg
        val textPrice = helper.getTextView(R.id.text_order_price)
        // The number is turned into a string and reformatted, so a pay_price of 12.5 gives "12.5"
        // and then the text "¥12.50".
        textPrice.text = "¥" + stringToFormat(model.pay_price.toString())
        // With coupon_price 5 and send_price 0 the line reads the coupon label "-￥5.00", three
        // spaces, then the shipping label "￥0.00", all inside parentheses.
        helper.setText(R.id.text_discount, "(优惠券：-￥" + stringToFormat(model.coupon_price.toString())
                + "   运费：￥" + stringToFormat(model.send_price.toString()) + ")")

        val textDelete = helper.getTextView(R.id.text_delete)
        val textCancel = helper.getTextView(R.id.text_cancel)
        val textWeliu = helper.getTextView(R.id.text_wl)
        val textRefund = helper.getTextView(R.id.text_refund)
        val textDetails = helper.getTextView(R.id.text_details)
        val textPay = helper.getTextView(R.id.text_pay)
        val textConfirm = helper.getTextView(R.id.text_confirm)
        val textComment = helper.getTextView(R.id.text_comment)
        val textQueryComment = helper.getTextView(R.id.text_query_comment)

        //按订单状态设置按钮显示
        if (model.after_status > 0) {
            //售后
            textDelete.visibility = View.GONE
            // Any positive after_status is checked before orderStatus. An order with after_status
            // 1 and orderStatus 1 therefore shows only the refund button, not pay or cancel, and
            // its text colours are not set here.
            textCancel.visibility = View.GONE
            textWeliu.visibility = View.GONE
            textDetails.visibility = View.GONE
            textRefund.visibility = View.VISIBLE
            textPay.visibility = View.GONE
            textConfirm.visibility = View.GONE
            textComment.visibility = View.GONE
            textQueryComment.visibility = View.GONE
        } else if (statusInfo.orderStatus == 1) {
            // The after-sales branch, each orderStatus branch from 1 to 7, and the fallback set all
            // nine action buttons.
            // Row views are reused, so a button left unset would keep the state of the previous
            // order shown in that row.
            textStatus.setTextColor(Color.parseColor("#DC3B40"))
            // orderStatus 1 paints both status and price red and offers cancel, details and pay.
            textPrice.setTextColor(Color.parseColor("#DC3B40"))
            textDelete.visibility = View.GONE
            textCancel.visibility = View.VISIBLE
            textWeliu.visibility = View.GONE
            textDetails.visibility = View.VISIBLE
            textRefund.visibility = View.GONE
            textPay.visibility = View.VISIBLE
            textConfirm.visibility = View.GONE
            textComment.visibility = View.GONE
            textQueryComment.visibility = View.GONE

        } else if (statusInfo.orderStatus == 2) {
            // orderStatus 2 keeps the red status but a dark price, and shows only the details
            // button.
            textStatus.setTextColor(Color.parseColor("#DC3B40"))
            textPrice.setTextColor(Color.parseColor("#090909"))
            textDelete.visibility = View.GONE
            textCancel.visibility = View.GONE
            textWeliu.visibility = View.GONE
            textDetails.visibility = View.VISIBLE
            textRefund.visibility = View.GONE
            textPay.visibility = View.GONE
            textConfirm.visibility = View.GONE
            textComment.visibility = View.GONE
            textQueryComment.visibility = View.GONE

        } else if (statusInfo.orderStatus == 3) {
            textStatus.setTextColor(Color.parseColor("#DC3B40"))
            textPrice.setTextColor(Color.parseColor("#090909"))
            textDelete.visibility = View.GONE
            textCancel.visibility = View.GONE
            textWeliu.visibility = View.GONE
            textDetails.visibility = View.VISIBLE
            textRefund.visibility = View.GONE
            textPay.visibility = View.GONE
            // For orderStatus 3 the confirm button depends on send_type. A value of 1 hides it,
            // and every other value, including 0, shows it.
            if (model.send_type == 1) {
                textConfirm.visibility = View.GONE
            } else {
                textConfirm.visibility = View.VISIBLE
            }
            textComment.visibility = View.GONE
            textQueryComment.visibility = View.GONE

        } else if (statusInfo.orderStatus == 4) {
            textStatus.setTextColor(Color.parseColor("#DC3B40"))
            textPrice.setTextColor(Color.parseColor("#090909"))
            // orderStatus 4 offers delete, details and the comment button.
            textDelete.visibility = View.VISIBLE
            textCancel.visibility = View.GONE
            textWeliu.visibility = View.GONE
            textDetails.visibility = View.VISIBLE
            textRefund.visibility = View.GONE
            textPay.visibility = View.GONE
            textConfirm.visibility = View.GONE
            textComment.visibility = View.VISIBLE
            textQueryComment.visibility = View.GONE

        } else if (statusInfo.orderStatus == 5) {
            textStatus.setTextColor(Color.parseColor("#999999"))
            textPrice.setTextColor(Color.parseColor("#090909"))
            // orderStatus 5 greys the status and swaps the comment button for the query-comment
            // button, beside delete and details.
            textDelete.visibility = View.VISIBLE
            textCancel.visibility = View.GONE
            textWeliu.visibility = View.GONE
            textDetails.visibility = View.VISIBLE
            textRefund.visibility = View.GONE
            textPay.visibility = View.GONE
            textConfirm.visibility = View.GONE
            textComment.visibility = View.GONE
            textQueryComment.visibility = View.VISIBLE

        } else if (statusInfo.orderStatus == 6) {
            // orderStatus 6 shows only the details button.
            textDelete.visibility = View.GONE
            textCancel.visibility = View.GONE
            textWeliu.visibility = View.GONE
            textDetails.visibility = View.VISIBLE
            textRefund.visibility = View.GONE
            textPay.visibility = View.GONE
            textConfirm.visibility = View.GONE
            textComment.visibility = View.GONE
            textQueryComment.visibility = View.GONE
        } else if (statusInfo.orderStatus == 7) {
            textStatus.setTextColor(Color.parseColor("#999999"))
            textPrice.setTextColor(Color.parseColor("#090909"))
            // orderStatus 7 gives the same colours and buttons as the fallback below: grey status,
            // delete and details.
            textDelete.visibility = View.VISIBLE
            textCancel.visibility = View.GONE
            textWeliu.visibility = View.GONE
            textDetails.visibility = View.VISIBLE
            textRefund.visibility = View.GONE
            textPay.visibility = View.GONE
            textConfirm.visibility = View.GONE
            textComment.visibility = View.GONE
            textQueryComment.visibility = View.GONE

        } else {
            // Reached for any orderStatus outside 1 to 7, such as 0, negative values or 8 and
            // above.
            textStatus.setTextColor(Color.parseColor("#999999"))
            textPrice.setTextColor(Color.parseColor("#090909"))
            textDelete.visibility = View.VISIBLE
            textCancel.visibility = View.GONE
            textWeliu.visibility = View.GONE
            textDetails.visibility = View.VISIBLE
            textRefund.visibility = View.GONE
            textPay.visibility = View.GONE
            textConfirm.visibility = View.GONE
            textComment.visibility = View.GONE
            textQueryComment.visibility = View.GONE
        }

        // A new layout manager and OrderItemAdapter are made on every bind, so no inner-list state
        // carries over when a row is reused for another order.
        val recyclerView = helper.getView(R.id.item_recyclerView) as RecyclerView
        recyclerView.setHasFixedSize(true)
        // Turning off nested scrolling leaves scrolling to the outer order list instead of the
        // inner product list.
        recyclerView.setNestedScrollingEnabled(false)
        recyclerView.setFocusableInTouchMode(false)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        val itemAdapter = OrderItemAdapter(recyclerView)
        recyclerView.adapter = itemAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()//设置RecyclerView的动画
        //条目子控件点击事件
        itemAdapter.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(group: ViewGroup?, childView: View?, position: Int) {
                // position here indexes the inner adapter's son_list data, not the order's
                // position in the outer list.
                val item = itemAdapter.data[position]
                // Only taps on layout_order act; childView is force-unwrapped, so a null view
                // would throw.
                if (childView!!.id == R.id.layout_order) {
                    val bundle = Bundle()
                    // The product id goes under the key "pId"; item is force-unwrapped, so a null
                    // entry in son_list would throw.
                    bundle.putInt("pId", item!!.product_id)
                    val intent = Intent(mContext, ShopDetailsAct::class.java)
                    intent.putExtras(bundle)
                    mContext.startActivity(intent)
                }
            }
        })
        // The data is set after the listener, so every product row is bound with click handling
        // already in place.
        itemAdapter.setData(model.son_list)
    }

    /**
     * An empty string gives "0.00". Anything else is parsed as a Double and formatted with the
     * pattern "#0.00", which has no grouping, so "3" becomes "3.00" and "1234.5" becomes
     * "1234.50". Text that is not a number throws NumberFormatException.
     */
    fun stringToFormat(s: String): String {
        if (s.isEmpty()) {
            return "0.00"
        }
        return DecimalFormat("#0.00").format(s.toDouble())
    }
}
