/*
 * Binds purchase-style records as rows that each show a date and a nested vertical list of
 * products. Every fillData call builds a fresh ProductAdapter for the row's inner RecyclerView,
 * fills it with the record's son_list, and swaps the inner list for an empty layout when that list
 * has no items. Clicks inside the inner rows reach the outer screen only through the
 * IChildItemListener set with setOnChildItemClickListener. Delete clicks carry both the record
 * position and the product position, so the receiver can locate the item in the nested data.
 */
package com.valtavia.materials.adapter.user

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.ProductResp
import com.valtavia.materials.http.resp.RecordResp

/**
 * 记录列表适配器
 */
class RecordAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<RecordResp>(recyclerView, R.layout.fragment_user_record_brand_item) {

    /**
     * Read when a click happens, not at bind time, so it can be set before or after data is
     * loaded; while null, inner clicks are ignored.
     */
    private var mChildItemListener: IChildItemListener? = null

    fun setOnChildItemClickListener(listener: IChildItemListener?) {
        mChildItemListener = listener
    }

    /**
     * Outer record rows register no clickable child views; only the inner product rows do.
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {}

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: RecordResp) {
        helper.setText(R.id.text_time,model.add_date)
        val product_list = model.son_list
        val emptyLayout:LinearLayout = helper.getView(R.id.empty_layout) as LinearLayout
        val recyclerView:RecyclerView = helper.getView(R.id.rv_item) as RecyclerView
        // The inner list sits inside a scrolling outer list, so its own nested scrolling and
        // touch-mode focus are turned off and the outer list keeps the scroll.
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        recyclerView.layoutManager = LinearLayoutManager(mContext)

        // A new inner adapter per bind lets the click lambda below capture this row's position;
        // recycled views get a fresh adapter and listener each time.
        val adapter = ProductAdapter(recyclerView)
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        // position is the outer record index and childPosition is the index within son_list, so
        // tapping the third product of the second record gives onDeleteClick(1, 2, resp).
        adapter.setOnItemChildClickListener { parent, childView, childPosition ->
            val resp = adapter.data[childPosition]
            // The whole item opens details, while del_layout and img_del both delete.
            if (childView.id == R.id.itemLayout) {
                if (null != mChildItemListener) {
                    mChildItemListener!!.onDetailsClick(resp)
                }
            } else if (childView.id == R.id.del_layout || childView.id == R.id.img_del) {
                if (null != mChildItemListener) {
                    mChildItemListener!!.onDeleteClick(position,childPosition,resp)
                }
            }
        }

        // product_list refers to the same son_list, so the size check below matches what the inner
        // adapter now holds.
        adapter.data = model.son_list
        if(product_list.size == 0){
            recyclerView.visibility = View.GONE
            emptyLayout.visibility = View.VISIBLE
        }else{
            recyclerView.visibility = View.VISIBLE
            emptyLayout.visibility = View.GONE
        }
    }

    /**
     * Implemented by the hosting screen to react to taps on products inside a record.
     */
    interface IChildItemListener {
        fun onDetailsClick(product: ProductResp)

        fun onDeleteClick(pPosition:Int,cPosition:Int, product: ProductResp)
    }

    /**
     * 品牌产品适配器
     */
    class ProductAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<ProductResp>(recyclerView, R.layout.fragment_user_collection_item) {

        /**
         * All three views report through the adapter's item-child click callback, which
         * RecordAdapter routes by view id.
         */
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
            helper.setItemChildClickListener(R.id.del_layout)
            helper.setItemChildClickListener(R.id.img_del)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ProductResp) {
            val productImg = helper.getImageView(R.id.img)
            ImageUtil.getInstance().loadImage(mContext, productImg, model.imgurl)
            helper.setText(R.id.text_title, model.title)
            // Price text is built from new_price by the model's stringToFormat.
            helper.setText(R.id.text_price, model.stringToFormat(model.new_price.toString()))
            helper.setText(R.id.text_sales,model.sale_num.toString()+"人付款")
            // Sales text is filled but then hidden, and the delete icon is forced visible for
            // every product in this list.
            helper.setVisibility(R.id.text_sales,View.GONE)
            helper.setVisibility(R.id.img_del,View.VISIBLE)
        }
    }
}
