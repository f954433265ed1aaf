/*
 * Binds each ProductResp to a row of the order-submit list. Each row shows the product image
 * through ImageUtil, its title, spec, a "x N" quantity and its new_price as "￥" plus two decimals
 * from the product's own stringToFormat. Only text_receive is registered, so its taps reach the
 * host's item-child listener.
 */
package com.valtavia.materials.adapter.shop.order

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.ProductResp

class OrderSubmitAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<ProductResp>(recyclerView, R.layout.act_order_submit_item) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.text_receive)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ProductResp) {
        val imageView = helper.getImageView(R.id.imageIcon)
        ImageUtil.getInstance().loadImage(mContext, imageView, model.imgurl)
        helper.setText(R.id.text_title, model.title)
        // The price is formatted by ProductResp.stringToFormat, not by the adapter.
        helper.setText(R.id.text_price, "￥" + model.stringToFormat(model.new_price.toString()))
        helper.setText(R.id.text_spec, model.spec)
        helper.setText(R.id.text_num, "x " + model.total_num.toString())
    }
}
