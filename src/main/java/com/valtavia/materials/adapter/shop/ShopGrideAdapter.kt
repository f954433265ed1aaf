/*
 * Binds ProductResp items in a two-column grid where each cell is either a product card
 * (itemLayout) or an ad image (ad_layout), chosen by is_ad. Whichever view is not used is hidden.
 * Every bind first sets column-dependent margins and sizes both containers from the screen width,
 * then fills the visible one, loading images through ImageUtil. The column comes from the position
 * alone: even positions count as left and odd ones as right.
 */
package com.valtavia.materials.adapter.shop

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.app.Apps
import com.valtavia.materials.http.resp.ProductResp

class ShopGrideAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<ProductResp>(recyclerView, R.layout.item_gride_product) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
        helper.setItemChildClickListener(R.id.ad_layout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ProductResp) {
        val ad_layout = helper.getView(R.id.ad_layout) as LinearLayout
        val itemLayout = helper.getView(R.id.itemLayout) as LinearLayout

        val item_margin_left=Apps.dp2px(0f)
        val item_margin_top=Apps.dp2px(0f)
        val item_margin_right=Apps.dp2px(1f)
        val item_margin_button=Apps.dp2px(1f)

        val params= RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)

        // Position 0 gives (0+1)%2=1, so left; position 3 gives 4%2=0, so right.
        val  isRightColumn=(position+1)%2==0

        // Right-column cells drop the 1dp right margin, so only a 1dp gap remains between the
        // columns and under each row.
        params.setMargins(item_margin_left,item_margin_top,if(isRightColumn)Apps.dp2px(0f) else Apps.dp2px(1f),item_margin_button)

        itemLayout.setLayoutParams(params)
        ad_layout.setLayoutParams(params)

        //动态按比例计算高度
        var layoutParams=ad_layout.getLayoutParams()
        var width=Apps.getPhoneWidth()/2
        layoutParams.width=width
        layoutParams.height=width+width/3+Apps.dp2px(20f)


        itemLayout.setLayoutParams(layoutParams)
        ad_layout.setLayoutParams(layoutParams)


        // An is_ad of 0 means a product card; any other value takes the ad branch.
        if(model.is_ad==0){
            ad_layout.visibility=View.GONE
            itemLayout.visibility=View.VISIBLE
            helper.setText(R.id.text_desc, model.title)
            helper.setText(R.id.text_money, model.stringToFormat(model.new_price.toString()))

            //转换1w以上
            var sale_text=""

            // With integer counts, anything above 10000 is shown in 万 with one truncated decimal:
            // 12345 gives 1, then 2345/1000=2, so 1.2万. Exactly 10000 stays as plain digits.
            sale_text=if(model.sale_num>10000){
                "${(model.sale_num/10000).toString()}.${((model.sale_num%10000)/1000).toString()}万"
            }else{
                model.sale_num.toString()
            }

            helper.setText(R.id.text_sales,"${sale_text}人付款")
            val img=helper.getImageView(R.id.image_icon)
            ImageUtil.getInstance().loadImage(mContext,img,model.imgurl )


            val p=img.getLayoutParams()
            val m=Apps.getPhoneWidth()/2-Apps.dp2px(12f)//减掉两侧margin12

            // Width and height both take m, so the image is square whatever the proportions of the
            // source picture.
            p.width= m
            p.height= m
            img.layoutParams=p


            itemLayout.setPadding(Apps.dp2px(0f), Apps.dp2px(0f), Apps.dp2px(0f), Apps.dp2px(0f))
        }else{
            // Ad cells hide the product card and load the same imgurl into the ad image.
            ad_layout.visibility=View.VISIBLE
            itemLayout.visibility=View.GONE

            val img=helper.getImageView(R.id.iv_ad_email)
            ImageUtil.getInstance().loadImage(mContext,img,model.imgurl )

            val padding_v=Apps.dp2px(10f)
            val padding_h=Apps.dp2px(4.5f)
            var paddingLeft=Apps.dp2px(10f)
            var paddingRight=Apps.dp2px(4.5f)


            if(isRightColumn){
                paddingLeft=Apps.dp2px(3f)
                paddingRight=Apps.dp2px(15f)
            }else{
                paddingLeft=Apps.dp2px(15f)
                paddingRight=Apps.dp2px(3f)
            }

            ad_layout.setPadding(0, 0, 0, 0)


        }




    }

}
