/*
 * Binds ProductResp items into rows with a formatted price, a product image and a title, where the
 * part of the title matching the current keyword can be coloured. setKeyWord stores the keyword
 * that fillData reads, and only the whole row is registered as clickable.
 */
package com.valtavia.materials.adapter.tie

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.ProductResp

class TabProductAdapter(view: RecyclerView?) : BGARecyclerViewAdapter<ProductResp>(view,R.layout.act_tie_product_list_item) {
    /**
     * An empty keyword means plain titles. Rows already shown keep their old highlight until they
     * are rebound.
     */
    var mKeyWords:String=""

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    fun setKeyWord(keyword: String){
        mKeyWords=keyword
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ProductResp) {
        val price="￥"+model.stringToFormat(model.new_price.toString())
        helper.setText(R.id.text_price,price)
        val imgPot = helper.getImageView(R.id.img)
        ImageUtil.getInstance().loadImage(mContext, imgPot, model.imgurl)

        val textTitle = helper.getTextView(R.id.text_title)
        val title = model.title
        if (mKeyWords.isEmpty()) {
            textTitle.text = title
        } else {
            // Matching is case-sensitive and only the first occurrence is coloured. For the title
            // "red cup red" and the keyword "red", indexOf gives 0 and the span covers characters
            // 0 to 3.
            if (title.contains(mKeyWords)) {
                val index = title.indexOf(mKeyWords)
                val spannableString = SpannableString(title)
                val color = ForegroundColorSpan(Color.parseColor("#F1616C"))
                spannableString.setSpan(color, index, index + mKeyWords.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                textTitle.text = spannableString
            } else {
                textTitle.text = title
            }
        }

    }
}
