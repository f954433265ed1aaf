/*
 * Binds child category cells with a title and an image loaded from imgurl, reporting row taps
 * through the base adapter's item-child click listener.
 */
package com.valtavia.materials.adapter.shop

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.BrandResp

class ShopChildAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<BrandResp>(recyclerView, R.layout.fragment_home_tab_child_item) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: BrandResp) {
        helper.setText(R.id.tv_title, model.title)

        // Unlike ShopBrandAdapter, this adapter makes no check for an empty imgurl, and the load
        // runs on every bind.
        val imageview = helper.getImageView(R.id.img_child)
        ImageUtil.getInstance().loadImage(mContext, imageview, model.imgurl)

    }

}
