/*
 * Binds each ProductResp in a RecyclerView to the discount item layout, showing the title, the new
 * price with a ￥ prefix, the sold count, the old price and a remote image loaded through
 * ImageUtil. The first three positions also get a ranking badge. Taps on the whole item and on the
 * buy button are registered as item-child clicks, so they go to the child-click listener held by
 * the base adapter and are not handled here.
 */
package com.valtavia.materials.adapter.shop

import android.graphics.Paint
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.ProductResp

class ShopDiscountAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<ProductResp>(recyclerView, R.layout.fragment_home_tab_shop_discount_item) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
        helper.setItemChildClickListener(R.id.btn_buy)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ProductResp) {
        helper.setText(R.id.text_desc, model.title)
        helper.setText(R.id.text_money, "￥${model.stringToFormat(model.new_price.toString())}")
        helper.setText(R.id.text_sales, "已售${model.sale_num}件")
        val textView=helper.getTextView(R.id.text_old)
        textView.setText("￥${model.stringToFormat(model.old_price.toString())}")
        // This is set on every bind, so the old price is always shown struck through, with the
        // paint's other flags kept.
        textView.getPaint().setFlags(textView.getPaint().getFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
        val img=helper.getImageView(R.id.image_icon)
        ImageUtil.getInstance().loadImage(mContext,img,model.imgurl )

        //标签
        val img_label=helper.getImageView(R.id.img_label)
        // Only positions 0, 1 and 2 get a badge, using top1 to top3. The GONE branch is needed
        // because views are recycled, so a view that showed a badge at position 1 would otherwise
        // keep it when bound again at position 7.
        if(position==0){
            img_label.visibility=View.VISIBLE
            img_label.setImageResource(R.mipmap.pic_shop_top1)
        }else if(position==1){
            img_label.visibility=View.VISIBLE
            img_label.setImageResource(R.mipmap.pic_shop_top2)
        }else if(position==2){
            img_label.visibility=View.VISIBLE
            img_label.setImageResource(R.mipmap.pic_shop_top3)
        }else{
            img_label.visibility=View.GONE
        }

    }

}
