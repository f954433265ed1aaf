/*
 * Binds each OrderResp.SonListResp as one product line of an order, reading image, title, spec,
 * price and quantity from its info_json. Taps on layout_order go to the base adapter's child-click
 * listener.
 */
package com.valtavia.materials.adapter.shop.order

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.OrderResp

/**
 * @ClassName OrderItemAdapter
 * @Description OrderItemAdapter
 */
class OrderItemAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<OrderResp.SonListResp>(recyclerView, R.layout.item_order_product) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.layout_order)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: OrderResp.SonListResp) {
        val info_json = model.info_json
        val imgProduct = helper.getImageView(R.id.img_product)
        ImageUtil.getInstance().loadImage(mContext, imgProduct, info_json.imgurl)
        helper.setText(R.id.text_product_name, info_json.title)
        helper.setText(R.id.text_spec, info_json.spec)
        // The price text is whatever info_json.stringToFormat returns for new_price.
        helper.setText(R.id.text_product_price, info_json.stringToFormat(info_json.new_price.toString()))
        // The quantity shows as x followed by total_num, so a total_num of 2 shows as x 2.
        helper.setText(R.id.text_num, "x " + info_json.total_num)
    }
}
