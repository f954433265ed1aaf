/*
 * Fills product rows from ProductResp with an image, a title and a formatted price. The row and
 * its del_layout area are registered as clickable children, so the host can react to each by view
 * id.
 */
package com.valtavia.materials.adapter.user

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.ProductResp

class CollectionAdapter(view: RecyclerView?) : BGARecyclerViewAdapter<ProductResp>(view,R.layout.fragment_user_collection_item) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
        helper.setItemChildClickListener(R.id.del_layout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ProductResp) {
        val imgPot = helper.getImageView(R.id.img)
        ImageUtil.getInstance().loadImage(mContext, imgPot, model.imgurl)
        helper.setText(R.id.text_title,model.title)
        // The price goes through the model's stringToFormat. Unlike TabProductAdapter, no currency
        // prefix is added here.
        helper.setText(R.id.text_price,model.stringToFormat(model.new_price.toString()))
        helper.setText(R.id.text_sales,"${model.sale_num}人付款")
        helper.setVisibility(R.id.text_sales,View.GONE)
    }
}
