/*
 * Binds feedback entries, each showing the bracketed type name, the date, the content and a
 * processing status with its reply. When a feedback entry has images, a nested three-column
 * ImgAdapter grid shows them. Tapping any image opens the photo picker's preview screen, with all
 * of that entry's image URLs and the tapped index, and lets it save images under the base album
 * path.
 */
package com.valtavia.materials.adapter.user

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.base.BaseSDPath
import com.valtavia.materials.http.resp.FeedbackResp
import com.valtavia.materials.http.resp.ImgResp
import java.io.File

class UserFeedbackAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<FeedbackResp>(recyclerView, R.layout.act_user_feedback_list_item){
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: FeedbackResp) {
        helper.setText(R.id.text_question,"【"+model.type_name+"】")
        helper.setText(R.id.text_time,model.create_date)
        helper.setText(R.id.text_content,model.content)

        val textDealType = helper.getTextView(R.id.text_deal_type)
        val textDealResult = helper.getTextView(R.id.text_deal_result)
        // is_deal == 1 shows the handled label in gray with the reply text. Any other value shows
        // the in-progress label in the accent color and a fixed waiting message instead of
        // deal_content.
        if(model.is_deal == 1){
            textDealType.text = "已处理"
            textDealType.setTextColor(Color.parseColor("#969696"))
            textDealResult.text = model.deal_content
        }else{
            textDealType.text = "处理中"
            textDealType.setTextColor(Color.parseColor("#01C3C5"))
            textDealResult.text = "请您耐心等待！"
        }

        val itemList = model.imgarr_url
        val recyclerView = helper.getView(R.id.rv_item) as RecyclerView
        // An empty image list just hides the grid, and no adapter or layout manager is set up for
        // that row.
        if(itemList.size == 0){
            recyclerView.visibility = View.GONE
        }else{
            recyclerView.visibility = View.VISIBLE
            // A new layout manager and adapter are created on every bind of a row that has images.
            recyclerView.layoutManager = GridLayoutManager(mContext,3)

            val adapter = ImgAdapter(recyclerView)
            adapter.setData(itemList)
            recyclerView.adapter = adapter
            recyclerView.itemAnimator = DefaultItemAnimator()

            // pPosition is the tapped image's index in itemList, and the URL list is rebuilt from
            // itemList on each tap in the same order.
            adapter.setOnItemChildClickListener { _, _, pPosition ->
                val photos = ArrayList<String>()
                for(resp in itemList){
                    photos.add(resp.imgurl)
                }
                val fileDir  =  File(BaseSDPath.BASE_ALBUM_IMG_PATH)
                val builder = BGAPhotoPreviewActivity.IntentBuilder(mContext).saveImgDir(fileDir)
                // One image uses the single-photo preview. With several images the preview opens
                // at the tapped one; for example, tapping the second of three URLs starts at index
                // 1.
                if (photos.size == 1) {
                    builder.previewPhoto(photos[0])
                } else if (photos.size > 1) {
                    builder.previewPhotos(photos).currentPosition(pPosition)
                }
                // The builder sends the preview intent through the adapter's context.
                mContext!!.startActivity(builder.build())
            }
        }

    }

    /**
     * Grid cell adapter that only loads an image per ImgResp and reports taps on the image view.
     */
    class ImgAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<ImgResp>(recyclerView, R.layout.act_user_feedback_item_img){
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.img_item)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ImgResp) {
            val imgView = helper.getImageView(R.id.img_item)
            ImageUtil.getInstance().loadImage(mContext, imgView, model.imgurl)
        }
    }
}
