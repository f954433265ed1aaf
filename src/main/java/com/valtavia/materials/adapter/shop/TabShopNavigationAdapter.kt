/*
 * Fills the brand navigation cells of a RecyclerView with each BrandResp's title and icon, making
 * the whole cell an item-child click target.
 */
package com.valtavia.materials.adapter.shop

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.BrandResp

/**
 *  商品分类导航
 * **/
class TabShopNavigationAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<BrandResp>(recyclerView, R.layout.fragment_home_tab_shop_navigation_item) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: BrandResp) {
        helper.setText(R.id.text_desc, model.title)
        val img=helper.getImageView(R.id.image)
        // An id of -1 marks the entry that shows the bundled pic_shop_navigation_brand_all image
        // instead of a downloaded one; every other id loads imgurl through ImageUtil.
        if(model.id==-1){
            img.setImageResource(R.mipmap.pic_shop_navigation_brand_all)
        }else{
            ImageUtil.getInstance().loadImage(mContext,img,model.imgurl )
        }
    }

}
