/*
 * Shows a read-only list of activities, each with a title and content, in a bottom sheet built on
 * the dialog_shop_site layout. It has no callback: the confirm button and the close image both
 * just dismiss. setItemData sets a fixed title and loads the list. It needs initView to have
 * created the adapter first, because it dereferences mAdapter with !!.
 */
package com.valtavia.materials.utils.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.dialog.BaseDialog
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.ActResp
import kotlinx.android.synthetic.main.dialog_shop_site.*

class ShopDetailsActListDialog(context: Context) : BaseDialog(context) {

    // Null until initView assigns it.
    private var mAdapter: ItemAdapter? = null

    override fun initWindow() {
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_shop_site
    }

    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = ItemAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
    }

    override fun initData() {
        setOnClickListener(R.id.img_close)
        setOnClickListener(R.id.btn_know)
    }

    // Sets the fixed title text on every call, then replaces the list contents.
    fun setItemData(actList: ArrayList<ActResp>) {
        val text_title = findViewById<MediumTextView>(R.id.text_title)
        text_title.setText("活动")
        mAdapter!!.setData(actList)
    }

    class ItemAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<ActResp>(recyclerView,
        R.layout.dialog_shop_act_item
    ) {

        /**
         * There is no setItemChildListener override, so rows only display text and cannot be
         * tapped.
         */
        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ActResp) {
            helper.setText(R.id.text_act_name, model.getTitle())
            helper.setText(R.id.text_act_content, model.getContent())
        }
    }

    // Both ids close the dialog the same way, with no result passed back.
    override fun onViewClick(v: View) {
        when(v.id) {
            R.id.btn_know -> {
                dismiss()
            }
            R.id.img_close -> {
                dismiss()
            }
        }
    }
}
