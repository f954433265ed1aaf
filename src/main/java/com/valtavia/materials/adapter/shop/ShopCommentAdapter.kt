/*
 * Binds product review rows with avatar, name, time and text. When isShowImg is true it also shows
 * the spec text and a nine-photo grid built from the review's imgarr URLs. Each bind attaches a
 * fresh onItemClick delegate holding the context and that row's grid, so tapping a photo opens
 * BGAPhotoPreviewActivity over the grid's current data. The delegate ignores add, delete and
 * reorder events.
 */
package com.valtavia.materials.adapter.shop

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.base.BaseSDPath
import com.valtavia.materials.http.resp.CommentResp
import com.valtavia.materials.utils.bga.BGASortableNinePhotoLayout

import java.io.File

class ShopCommentAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<CommentResp>(recyclerView, R.layout.act_shop_comment_item) {
    /**
     * This applies to all rows, and only to those bound after it is set.
     */
    var isShowImg = false

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: CommentResp) {
        val imgHead = helper.getImageView(R.id.img_head)
        ImageUtil.getInstance().loadCircleImage(mContext, imgHead, model.head_img, 0)

        helper.setText(R.id.text_username, model.username)//姓名
        helper.setText(R.id.text_time, model.create_date_b)//时间

        helper.getTextView(R.id.text_content).text = model.content

        val snplPhotos = helper.getView(R.id.snpl_photos) as BGASortableNinePhotoLayout

        val text_spec = helper.getTextView(R.id.text_spec)
        // When hidden, the grid keeps its earlier data and delegate; both are replaced only when a
        // row is bound with isShowImg true.
        if (isShowImg) {
            snplPhotos.visibility = View.VISIBLE
            text_spec.visibility = View.VISIBLE
            text_spec.text = model.spec

            // Only each image's imgurl is passed on, so a review with an empty imgarr gives an
            // empty grid.
            val data = arrayListOf<String>()
            model.imgarr.forEach {
                data.add(it.imgurl)
            }

            snplPhotos.setData(data)

            snplPhotos.setDelegate(onItemClick(mContext, snplPhotos))

        } else {
            snplPhotos.visibility = View.GONE
            text_spec.visibility = View.GONE
        }

    }

    /**
     * Keeps the context and grid it was built with, so previews read the grid's data at tap time
     * rather than the list passed at bind.
     */
    private class onItemClick(
            context: Context,
            snplPhotos: BGASortableNinePhotoLayout
    ) : BGASortableNinePhotoLayout.Delegate {
        private var mContext: Context = context
        private var mSnplPhotos: BGASortableNinePhotoLayout = snplPhotos

        /**
         * Empty, so taps on the add item have no effect.
         */
        override fun onClickAddNinePhotoItem(
                sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
                view: View?,
                position: Int,
                models: ArrayList<String>?
        ) {

        }

        override fun onClickNinePhotoItem(
                sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
                view: View?,
                position: Int,
                model: String?,
                models: ArrayList<String?>?
        ) {
//             预览图片
            val saveImgFile = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            // Images saved from the preview screen go to BaseSDPath.BASE_ALBUM_IMG_PATH.
            val photoPreviewIntentBuilder = BGAPhotoPreviewActivity.IntentBuilder(mContext)
                    // 保存图片的目录
                    .saveImgDir(saveImgFile)

            // One photo uses the single-photo preview. With more than one, the whole list is
            // passed along with the tapped position, so tapping the third of five photos opens the
            // preview at index 2.
            if (mSnplPhotos.itemCount == 1) {
                // 预览单张图片
                photoPreviewIntentBuilder.previewPhoto(mSnplPhotos.data[0])
            } else if (mSnplPhotos.itemCount > 1) {
                // 预览多张图片
                photoPreviewIntentBuilder
                        .previewPhotos(mSnplPhotos.data) // 当前预览图片的索引
                        .currentPosition(position)
            }
            mContext.startActivity(photoPreviewIntentBuilder.build())

        }

        /**
         * Empty, like the exchange callback below, so delete and drag events change nothing in the
         * grid.
         */
        override fun onClickDeleteNinePhotoItem(
                sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
                view: View?,
                position: Int,
                model: String?,
                models: ArrayList<String?>?
        ) {
        }

        override fun onNinePhotoItemExchanged(
                sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
                fromPosition: Int,
                toPosition: Int,
                models: ArrayList<String?>?
        ) {

        }

    }
}
