/*
 * Lists coupons in a bottom sheet and hands a tapped coupon to OnClick without closing the dialog.
 * The caller fills the list with setCouponList and marks the chosen coupon with setSelectCouponId,
 * which rewrites every item's isSelect flag and refreshes the list. ItemAdapter shows a row's
 * check image only while that flag is set. Both setters use mAdapter!!, so they work only after
 * initView has created the adapter.
 */
package com.valtavia.materials.utils.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.dialog.BaseDialog
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.CouponResp
import kotlinx.android.synthetic.main.dialog_order_submit_coupon.*
import java.text.DecimalFormat

class OrderSubmitCouponDialog(context: Context, click: OnClick) : BaseDialog(context) {

    /**
     * Null until initView runs; a setter called before that throws through the !! dereference.
     */
    private var mAdapter: ItemAdapter? = null
    private val onClick: OnClick? = click

    interface OnClick {
        fun click(coupon: CouponResp)
    }

    override fun initWindow() {
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }
    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_order_submit_coupon
    }

    override fun initView() {
        // setHasFixedSize lets RecyclerView skip relayout of itself when item content changes, and
        // turning off nested scrolling keeps the list from handing its scroll to a parent.
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = ItemAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // ItemAdapter registers only itemLayout as a clickable child, so that is the only branch
        // that can fire; the dialog stays open, so the caller decides whether to close it or move
        // the selection.
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View, position: Int) {
                val item = mAdapter!!.data.get(position)
                when (childView.id) {
                    R.id.itemLayout -> {
                        if (onClick != null) {
                            onClick!!.click(item)
                        }
                    }
                }
            }
        })
    }

    fun setCouponList(couponList: ArrayList<CouponResp>) {
        // Replaces the adapter contents with the given list.
        mAdapter!!.setData(couponList)
    }

    /**
     * Clears each flag and then sets it on every item whose id equals couponId. For example, with
     * ids 3, 5 and 7 and couponId 5, only the second item ends up selected; with no match, no item
     * is selected.
     */
    fun setSelectCouponId(couponId: Int) {
        for (resp in mAdapter!!.data) {
            resp.isSelect = false
            if (couponId == resp!!.getId()) {
                resp.isSelect = true
            }
        }
        // Refreshes the whole list because any row's flag may have changed.
        mAdapter!!.notifyDataSetChanged()
    }

    override fun initData() {
        setOnClickListener(R.id.img_close)
    }

    override fun onViewClick(v: View) {
        when(v.id) {
            R.id.img_close -> {
                dismiss()
            }
        }
    }

    class ItemAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<CouponResp>(recyclerView,
        R.layout.dialog_order_submit_coupon_item) {

        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        /**
         * The amount is shown with toString of getVal; the validity line is fixed text and does
         * not come from the model.
         */
        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: CouponResp) {
            helper.setText(R.id.tv_amount, model.getVal().toString())
            helper.setText(R.id.tv_amount_type, model.getTitle())
            helper.setText(R.id.text_endtime, "自领取日后30天有效")
            val imgSelect = helper.getImageView(R.id.img_select)
            // GONE removes the check image from the layout on rows that are not selected, rather
            // than leaving an empty gap.
            if (model.isSelect) {
                imgSelect.visibility = View.VISIBLE
            } else {
                imgSelect.visibility = View.GONE
            }
        }
    }

    /**
     * Returns "0.00" for null or empty input. Otherwise it parses the text as a Double, which
     * throws on text that is not numeric, and formats it with two decimals and at least one
     * integer digit: "0.5" becomes "0.50" and "3.456" becomes "3.46".
     */
    fun stringToFormat(str: String?): String {
        if (str == null || str.isEmpty()) return "0.00"
        val df = DecimalFormat("#0.00") //格式化
        val value = str!!.toDouble()
        return df.format(value)
    }

}
