/*
 * Lists logistics entries in a bottom sheet, with one row per LogisticsResp showing its title and
 * number. Tapping a row passes that entry to OnClick and then closes the dialog. The close image
 * only dismisses. setWuLiuList uses mAdapter!!, so it must come after initView has built the
 * adapter.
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
import com.valtavia.materials.http.resp.LogisticsResp
import kotlinx.android.synthetic.main.dialog_order_wuliu.*

class OrderWuliuDialog(context: Context, click: OnClick) : BaseDialog(context) {

    // Null until initView runs; setWuLiuList throws through !! if called before that.
    private var mAdapter: ItemAdapter? = null
    private val onClick: OnClick? = click

    interface OnClick {
        fun click(wuliu: LogisticsResp)
    }

    override fun initWindow() {
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }
    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_order_wuliu
    }

    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = ItemAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // dismiss sits inside the null check, so a row tap closes the dialog only when a callback
        // is set.
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View, position: Int) {
                val item = mAdapter!!.data.get(position)
                when (childView.id) {
                    R.id.itemLayout -> {
                        if (onClick != null) {
                            onClick!!.click(item)
                            dismiss()
                        }
                    }
                }
            }
        })
    }

    fun setWuLiuList(wuliuList: ArrayList<LogisticsResp>) {
        // Replaces the adapter contents with the given list.
        mAdapter!!.setData(wuliuList)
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

    class ItemAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<LogisticsResp>(recyclerView,
        R.layout.dialog_order_wuliu_item
    ) {

        /**
         * itemLayout is the only registered child, which is why the listener in initView only
         * checks that id.
         */
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
        }
        /**
         * Joins title and number with a full-width colon; for example, title "A" with number "123"
         * shows as "A：123".
         */
        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: LogisticsResp) {
            helper.setText(R.id.text_wuliu_code, model.getLogistics_title() + "："+ model.getWuliu_number())
        }
    }

}
