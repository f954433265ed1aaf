/*
 * Binds product grid cells with the title, the formatted current price, the image and, when
 * isShowOldPrice is set, a struck-through original price. Each bind also resizes the image to a
 * square whose side is half of the phone width minus dp2px(23f).
 */
package com.valtavia.materials.adapter.shop

import android.graphics.Paint
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.app.Apps
import com.valtavia.materials.http.resp.ProductResp

class ShopAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<ProductResp>(recyclerView, R.layout.item_shop) {

    /**
     * 是否显示原价（划线价）
     */
    var isShowOldPrice = false


    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ProductResp) {
        helper.setText(R.id.text_title, model.title)
        helper.setText(R.id.text_price, model.stringToFormat(model.new_price.toString()))

        val imageView = helper.getImageView(R.id.img_shop)
        ImageUtil.getInstance().loadImage(mContext, imageView, model.imgurl)

        val textOldPrice = helper.getTextView(R.id.text_old_price)
        // Visibility is set in both branches because cell views are reused for other products.
        if (isShowOldPrice.not()) {
            textOldPrice.visibility = View.GONE
        } else {
            textOldPrice.visibility = View.VISIBLE
            textOldPrice.text = "¥" + model.stringToFormat(model.old_price.toString())
            textOldPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG//中间横线

        }

        //布局大小计算
        val imgWidth = (Apps.getPhoneWidth() - Apps.dp2px(23.0f)) / 2

        // The side is computed with integer math: on a 1080-pixel-wide screen where dp2px(23f)
        // gives 69, the side is (1080 - 69) / 2 = 505 pixels, used for both width and height.
        val layoutParams = imageView.layoutParams

        layoutParams.width = imgWidth
        layoutParams.height = imgWidth

        imageView.layoutParams = layoutParams


    }

}
