/*
 * Lays out a feed of TieResp posts. Each row gets a title, an author name and avatar, and a cover
 * image sized to half the screen width with its height scaled from the post's icon dimensions.
 * Video posts also get a play badge, and each row shows either a like counter or a delete button.
 * The row, play badge, like area, delete icon and author area report clicks, and the row also
 * reports long clicks, all through the base adapter's child listeners. Which of like or delete
 * shows is set by isShowDeleteButton before rows are bound.
 */
package com.valtavia.materials.adapter.tie

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.app.Apps
import com.valtavia.materials.http.resp.TieResp

class TabMeiHeAdapter(view: RecyclerView?) : BGARecyclerViewAdapter<TieResp>(view,R.layout.fragment_home_tab_meihe_item) {
    /**
     * This flag is read on every bind. Changing it does not redraw rows already on screen, so the
     * list has to be refreshed before the switch shows.
     */
    var isShowDelBtn:Boolean=false

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
        helper.setItemChildClickListener(R.id.img_video_play)
        helper.setItemChildClickListener(R.id.layout_collection)
        helper.setItemChildClickListener(R.id.img_delete)
        helper.setItemChildClickListener(R.id.user_layout)
        helper.setItemChildLongClickListener(R.id.itemLayout)
    }

    fun isShowDeleteButton(isShow: Boolean){
        isShowDelBtn=isShow
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: TieResp) {
        helper.setText(R.id.text_title,model.title)
        helper.setText(R.id.text_name,model.username)

        val imgHead = helper.getImageView(R.id.img_head)
        ImageUtil.getInstance().loadCircleImage(mContext, imgHead, model.head_icon_url, 0)

        val imgDynamic = helper.getImageView(R.id.img_dynamic)
        val layoutItem = helper.getView(R.id.itemLayout) as LinearLayout
        // The image keeps the post's aspect ratio at half the screen width. On a 1080 px wide
        // screen itemWidth is 540, and a 600 by 800 icon gives 540 * 800 / 600 = 720 px of height.
        val itemWidth = Apps.getPhoneWidth() / 2
        val photoParams = imgDynamic.layoutParams
        photoParams.width = itemWidth
        val photoHeight = ((itemWidth * model.icon_height) / model.icon_width).toFloat()
        photoParams.height = photoHeight.toInt()
        imgDynamic.layoutParams = photoParams

        // The row gets fresh wrap-content params on each bind, with only top and right margins,
        // and its width is forced to the same half-screen value.
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val lRPadding = Apps.dp2px(mContext.resources.getDimension(R.dimen.qb_px_5))
        val tBPadding = Apps.dp2px(mContext.resources.getDimension(R.dimen.qb_px_4))
        params.setMargins(0, tBPadding, lRPadding, 0)
        params.width = itemWidth
        layoutItem.layoutParams = params

        ImageUtil.getInstance().loadImage(mContext, imgDynamic, model.icon_url)
        val imgPlay = helper.getImageView(R.id.img_video_play)
        if (model.invitation_type == 2) {//视频
            imgPlay.visibility = View.VISIBLE
        } else {//图片
            imgPlay.visibility = View.GONE
        }

        val likeLayout = helper.getView(R.id.layout_collection) as LinearLayout
        val imgLike = helper.getImageView(R.id.img_collection)
        helper.setText(R.id.text_collection, "${model.invitation_fabulous_num}")
        if (model.invitation_fabulous_status == 1) {
            imgLike.setImageResource(R.mipmap.pic_collection_select)
        } else {
            imgLike.setImageResource(R.mipmap.pic_collection_normal)
        }

        val imgDelete=helper.getImageView(R.id.img_delete)
        if(isShowDelBtn){//删除按钮
            imgDelete.visibility=View.VISIBLE
            likeLayout.visibility=View.GONE
        }else{//喜欢按钮
            imgDelete.visibility=View.GONE
            likeLayout.visibility=View.VISIBLE
        }

    }




}
