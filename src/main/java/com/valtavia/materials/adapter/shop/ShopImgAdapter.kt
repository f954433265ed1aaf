/*
 * Shows BannerResp images at the full screen width in a RecyclerView, with the image itself as the
 * only child click target.
 */
package com.valtavia.materials.adapter.shop

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.app.Apps
import com.valtavia.materials.http.resp.BannerResp

class ShopImgAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<BannerResp>(recyclerView, R.layout.act_shop_img_list_item) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.img)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: BannerResp) {
        var img = helper.getImageView(R.id.img)
        ImageUtil.getInstance().loadImage(
            mContext,
            img,
            model.icon
        )
        val phoneWidth = Apps.getPhoneWidth()
        var p = img.getLayoutParams()
        p.width=phoneWidth
        // The height keeps the banner's icom_h to icom_w proportion at the full screen width. For
        // a 1080px screen and a 750 by 300 banner it is 1080*300/750 = 432.
        p.height=(phoneWidth*model.icom_h)/model.icom_w
        img.setLayoutParams(p)
    }

}
