/*
 * Binds ProductResp items into a plain list row with the title, formatted new price, sales count
 * and a remote image, registering the whole row as an item-child click target.
 */
package com.valtavia.materials.adapter.shop

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.ProductResp

class ShopListAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<ProductResp>(recyclerView, R.layout.item_list_product) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ProductResp) {
        helper.setText(R.id.text_desc, model.title)
        helper.setText(R.id.text_money, model.stringToFormat(model.new_price.toString()))
        // The raw sale_num is shown without the 万 shortening used by the grid adapter, and the
        // price has no ￥ prefix.
        helper.setText(R.id.text_sales,"${model.sale_num.toString()}人付款")
        val img=helper.getImageView(R.id.image_icon)
        ImageUtil.getInstance().loadImage(mContext,img,model.imgurl )
    }

}
