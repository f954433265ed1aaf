/*
 * Lists a product's delivery sites in a full-width, bottom-anchored dialog built on
 * dialog_shop_site. initView sets up the RecyclerView with a vertical LinearLayoutManager and an
 * ItemAdapter. setItemData later hands a list of SiteInfoResp to that adapter, whose fillData
 * writes each site's distance and address into a dialog_shop_site_item row. The close icon and the
 * acknowledge button both dismiss the dialog.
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
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.ProductDetailsResp
import java.text.DecimalFormat

class ShopDetailsSiteListDialog(context: Context) : BaseDialog(context) {
    /**
     * Stays null until initView runs, and setItemData dereferences it with !!, so calling
     * setItemData earlier throws.
     */
    private var mAdapter: ItemAdapter? = null

    override fun initWindow() {
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_shop_site
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(getContext())
        mAdapter = ItemAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initData() {
        setOnClickListener(R.id.img_close)
        setOnClickListener(R.id.btn_know)
    }

    /**
     * 子数据
     */
    fun setItemData(siteList:ArrayList<ProductDetailsResp.SiteInfoResp>){
        mAdapter!!.data = siteList
    }

    override fun onViewClick(v: View,) {
        when (v.id) {
            R.id.img_close,
            R.id.btn_know -> {
                dismiss()
            }
        }
    }


    class ItemAdapter(recyclerView: RecyclerView?) :
        BGARecyclerViewAdapter<ProductDetailsResp.SiteInfoResp>(
            recyclerView,
            R.layout.dialog_shop_site_item
        ) {
        override fun fillData(
            helper: BGAViewHolderHelper?,
            position: Int,
            model: ProductDetailsResp.SiteInfoResp?
        ) {
            // The distance label wraps model.`val` as 配送站…公里内, so a value of 3 reads 配送站3公里内. Both
            // helper and model are forced non-null here.
            helper!!.setText(
                R.id.text_site_distance,
               "配送站" + model!!.`val` + "公里内",
            )

            helper.setText(
                R.id.text_site_title,
                model.address,
            )
        }
        fun stringToFormat(s:String?):String{
            if(s!==null && s.length != 0){
                val df = DecimalFormat("#0.00")
                val num = s!!.toDouble()
                return df.format(num)
            }else{
                return "0.00"
            }
        }
    }
}
