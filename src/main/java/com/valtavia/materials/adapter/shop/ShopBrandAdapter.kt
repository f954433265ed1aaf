/*
 * Binds brand list rows with a title, an image that is hidden when imgurl is empty, and a title
 * colored with the theme color when isSelect is true and black otherwise.
 */
package com.valtavia.materials.adapter.shop

import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.BrandResp

class ShopBrandAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<BrandResp>(recyclerView, R.layout.fragment_home_tab_brand_item) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: BrandResp) {
        val textTitle = helper.getTextView(R.id.text_brand_title)
        textTitle.text = model.title

        val imageView = helper.getImageView(R.id.img_brand)
        // Both branches set visibility, since a reused row may have hidden the image for an
        // earlier brand.
        if (model.imgurl.isEmpty()) {
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE
            ImageUtil.getInstance().loadImage(mContext, imageView, model.imgurl)
        }

        // isSelect is read from the model, so the caller changes selection by updating the models
        // and rebinding.
        if (model.isSelect) {
            textTitle.setTextColor(ContextCompat.getColor(mContext, R.color.theme_color))
        } else {
            textTitle.setTextColor(ContextCompat.getColor(mContext, R.color.black))
        }
    }

}
