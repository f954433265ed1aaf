/*
 * Binds each CommentResp as a row showing the ordered product and, when the review is visible, its
 * rating label, review text and photo grid. fillData reads product fields through productInfo and
 * review fields from the response itself. Taps on the order block and the comment text go to the
 * base adapter's child-click listener. Tapping a review photo opens a preview of that row's
 * photos, and stringToFormat renders prices with two decimals.
 */
package com.valtavia.materials.adapter.shop.order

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
import java.text.DecimalFormat
import java.util.ArrayList

/**
 * @ClassName OrderCommentAdapter
 * @Description 订单商品评论列表适配器
 */
class OrderCommentAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<CommentResp>(recyclerView, R.layout.item_order_comment) {

    /**
     * Registers the order block and the comment text as child-click targets, so taps on them reach
     * the item-child listener that the hosting screen sets on this adapter.
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.layout_order)
        helper.setItemChildClickListener(R.id.text_comment)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: CommentResp) {
        model.apply {
            // Inside this block, unqualified names such as info_json_android, new_price and num
            // resolve against productInfo before model, while spec is read from model explicitly.
            productInfo.apply {
                val imgProduct = helper.getImageView(R.id.img_product)
                ImageUtil.getInstance().loadImage(
                    mContext, imgProduct,
                    info_json_android.imgurl
                )
                helper.setText(R.id.text_product_name, info_json_android.title)
                helper.setText(R.id.text_spec, model.spec)
                // The price is formatted through toString and stringToFormat, so a new_price of
                // 12.5 shows as ￥12.50.
                helper.setText(R.id.text_product_price, "￥" + stringToFormat(new_price.toString()))
                helper.setText(R.id.text_num, "x " + num)

                //内容部分
                val textType = helper.getTextView(R.id.text_comment_type)
                //是否显示 1，显示；否则不显示
                if (model.is_show == 1) {
                    // Any is_show other than 1 takes the else branch, which hides both blocks.
                    // They are made visible here because a recycled row may have been hidden by an
                    // earlier bind.
                    helper.setVisibility(R.id.layout_buy_add, View.VISIBLE)
                    helper.setVisibility(R.id.comment_layout, View.VISIBLE)

                    // Any comment_type other than 1 or 2, such as 0, falls through to the 差评
                    // label.
                    if (model.comment_type == 1) {   //评价类型： 1:好评  2：中评 3：差评
                        textType.text = "好评"
                    } else if (model.comment_type == 2) {
                        textType.text = "中评"
                    } else {
                        textType.text = "差评"
                    }

                    helper.setText(R.id.text_comment_content, model.content)
                    // 获取 snpl_add_product_add 并设置数据
                    val snplPhotos = helper.getView(R.id.snpl_add_product_add) as BGASortableNinePhotoLayout
                    // Only the image URLs are copied into a fresh list, so the grid never holds
                    // the response's own imgarr.
                    val photoList = ArrayList<String>()
                    model.imgarr.forEach {
                        photoList.add(it.imgurl)
                    }
                    snplPhotos.setData(photoList)

                    // The delegate is set on every visible bind so that a recycled grid previews
                    // the photos of the row it currently shows. Only item clicks act here; the
                    // add, exchange and delete callbacks do nothing.
                    snplPhotos.setDelegate(object : BGASortableNinePhotoLayout.Delegate {
                        // Here position is the tapped photo's index in the grid and model is its
                        // URL, which shadows the outer row model.
                        override fun onClickNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout, view: View, position: Int, model: String, models: java.util.ArrayList<String>) {
                            val photoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)

                            val photoPickerPreviewBuilder = BGAPhotoPreviewActivity.IntentBuilder(mContext)
                                .saveImgDir(photoDir) // 保存图片的目录
                            // With one photo the preview opens on that photo alone. With several,
                            // it opens the whole list at the tapped index, so tapping the third of
                            // four photos gives currentPosition 2.
                            if (snplPhotos.itemCount == 1) {
                                // 预览单张图片
                                photoPickerPreviewBuilder.previewPhoto(snplPhotos.data.get(0))
                            } else if (snplPhotos.itemCount > 1) {
                                // 预览多张图片
                                photoPickerPreviewBuilder.previewPhotos(snplPhotos.data) // 当前预览的图片路径集合
                                    .currentPosition(position) // 当前预览图片的索引
                            }
                            mContext.startActivity(photoPickerPreviewBuilder.build())
                        }

                        override fun onClickAddNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout, view: View, position: Int, models: java.util.ArrayList<String>) {
                        }

                        override fun onNinePhotoItemExchanged(sortableNinePhotoLayout: BGASortableNinePhotoLayout, fromPosition: Int, toPosition: Int, models: java.util.ArrayList<String>) {

                        }

                        override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout, view: View, position: Int, model: String, models: java.util.ArrayList<String>) {
                        }

                    })
                } else {
                    // Hidden rows keep the product part but replace the rating label with the
                    // deleted notice, and no delegate is set for their grid.
                    helper.setVisibility(R.id.layout_buy_add, View.GONE)
                    helper.setVisibility(R.id.comment_layout, View.GONE)
                    textType.text = "该评价已删除"
                }

            }
        }
    }

    /**
     * 将String保留2位小数
     */
    fun stringToFormat(s: String): String {
        return if (s.isEmpty()) "0.00" else DecimalFormat("#0.00").format(s.toDouble())
    }

}
