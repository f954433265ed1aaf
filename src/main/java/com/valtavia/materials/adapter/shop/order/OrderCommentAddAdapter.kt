/*
 * Binds OrderCommentItem rows for writing order reviews: product details, a good, medium or bad
 * rating shown by icons, an editable remark and a sortable grid of up to six photos. A full bind
 * fills every view and installs a grid delegate, while a bind with payloads only refreshes the
 * rating icons, the remark and the photos. Rating and remark taps go to the base adapter's
 * child-click listener. Photo preview and add taps go to the IChildItemListener set through
 * setOnChildItemClickListener, and reorders and deletions are written straight into the item's
 * imgList.
 */
package com.valtavia.materials.adapter.shop.order

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGARecyclerViewHolder
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.OrderCommentItem
import com.valtavia.materials.utils.bga.BGASortableNinePhotoLayout

import java.text.DecimalFormat
import java.util.ArrayList

/**
 * @ClassName OrderCommentAddAdapter
 * @Description OrderCommentAddAdapter
 */
class OrderCommentAddAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<OrderCommentItem>(recyclerView, R.layout.item_order_comment_add) {

    //评论图片点击监听
    private var mChildItemListener: IChildItemListener? = null

    /**
     * Passing null turns off the preview and add-photo callbacks, because the delegate calls the
     * listener through a null-safe call. The field is read at click time, so it can be set before
     * or after binding.
     */
    fun setOnChildItemClickListener(listener: IChildItemListener?) {
        mChildItemListener = listener
    }

    /**
     * The remark field and the three rating blocks are child-click targets, so the hosting screen
     * handles rating choice and remark taps through the base adapter's child-click listener.
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.edit_comment)
        helper.setItemChildClickListener(R.id.good_layout)
        helper.setItemChildClickListener(R.id.center_layout)
        helper.setItemChildClickListener(R.id.bad_layout)
    }

    /**
     * Left empty because both onBindViewHolder overrides below fill the row themselves.
     */
    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: OrderCommentItem) {
    }

    override fun onBindViewHolder(holder: BGARecyclerViewHolder, position: Int, payloads: MutableList<Any>) {
        // With no payloads this falls back to the full bind. A non-empty payload list, whatever it
        // contains, takes the partial path below. That path leaves the product views and the grid
        // delegate as the last full bind set them.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }
        val model = mData.get(position)
        val helper: BGAViewHolderHelper = holder.viewHolderHelper
        val imgGood = helper.getImageView(R.id.img_good)
        val imgCenter = helper.getImageView(R.id.img_center)
        val imgBad = helper.getImageView(R.id.img_bad)
        // A commentType of 1, 2 or 3 marks the good, medium or bad icon as selected and the other
        // two as normal. Any other value, such as 0, shows all three as normal.
        if (model.commentType == 1) {
            imgGood.setImageResource(R.mipmap.pic_order_comment_good_select)
            imgCenter.setImageResource(R.mipmap.pic_order_comment_center_normal)
            imgBad.setImageResource(R.mipmap.pic_order_comment_bad_normal)
        } else if (model.commentType == 2) {
            imgGood.setImageResource(R.mipmap.pic_order_comment_good_normal)
            imgCenter.setImageResource(R.mipmap.pic_order_comment_center_select)
            imgBad.setImageResource(R.mipmap.pic_order_comment_bad_normal)
        } else if (model.commentType == 3) {
            imgGood.setImageResource(R.mipmap.pic_order_comment_good_normal)
            imgCenter.setImageResource(R.mipmap.pic_order_comment_center_normal)
            imgBad.setImageResource(R.mipmap.pic_order_comment_bad_select)
        } else {
            imgGood.setImageResource(R.mipmap.pic_order_comment_good_normal)
            imgCenter.setImageResource(R.mipmap.pic_order_comment_center_normal)
            imgBad.setImageResource(R.mipmap.pic_order_comment_bad_normal)
        }

        // The remark is written back from the model, so typed text reappears after a rebind only
        // if the model's commentRemark holds it.
        val editText = helper.getTextView(R.id.edit_comment)
        editText.text = model.commentRemark

        // 获取 snpl_add_product_add 并设置数据
        val snplAddProduct = helper.getView(R.id.snpl_add_product_add) as BGASortableNinePhotoLayout
        //设置拖动排序功能
        snplAddProduct.setMaxItemCount(6)
        // The grid is made editable, shows the add button and allows drag sorting, with at most
        // six photos.
        snplAddProduct.setEditable(true)
        snplAddProduct.setPlusEnable(true)
        snplAddProduct.setSortable(true)

        // Only the imgPath values are copied into a new list for the grid; the item's imgList
        // stays the list the delegate edits.
        val photoList = ArrayList<String>()
        model.imgList.forEach {
            photoList.add(it.imgPath)
        }
        snplAddProduct.setData(photoList)
    }

    /**
     * The full bind sets product info, rating, remark and photos, then installs the grid delegate
     * that links photo actions back to this row's item.
     */
    override fun onBindViewHolder(viewHolder: BGARecyclerViewHolder, position: Int) {
        val model = mData.get(position)
        val helper: BGAViewHolderHelper = viewHolder.viewHolderHelper
        helper.apply {
            val imgProduct = helper.getImageView(R.id.img_product)
            ImageUtil.getInstance().loadImage(
                mContext, imgProduct,
                model.pImgUrl
            )
            helper.setText(R.id.text_product_name, model.pTitle)
            helper.setText(R.id.text_spec, model.spec)
            // Prices show with the ￥ sign and two decimals, so a pPrice of 8 gives ￥8.00.
            helper.setText(R.id.text_product_price, "￥" + stringToFormat(model.pPrice.toString()))
            helper.setText(R.id.text_num, "x " + model.pCount)

            val imgGood = helper.getImageView(R.id.img_good)
            val imgCenter = helper.getImageView(R.id.img_center)
            val imgBad = helper.getImageView(R.id.img_bad)
            if (model.commentType == 1) {
                imgGood.setImageResource(R.mipmap.pic_order_comment_good_select)
                imgCenter.setImageResource(R.mipmap.pic_order_comment_center_normal)
                imgBad.setImageResource(R.mipmap.pic_order_comment_bad_normal)
            } else if (model.commentType == 2) {
                imgGood.setImageResource(R.mipmap.pic_order_comment_good_normal)
                imgCenter.setImageResource(R.mipmap.pic_order_comment_center_select)
                imgBad.setImageResource(R.mipmap.pic_order_comment_bad_normal)
            } else if (model.commentType == 3) {
                imgGood.setImageResource(R.mipmap.pic_order_comment_good_normal)
                imgCenter.setImageResource(R.mipmap.pic_order_comment_center_normal)
                imgBad.setImageResource(R.mipmap.pic_order_comment_bad_select)
            } else {
                imgGood.setImageResource(R.mipmap.pic_order_comment_good_normal)
                imgCenter.setImageResource(R.mipmap.pic_order_comment_center_normal)
                imgBad.setImageResource(R.mipmap.pic_order_comment_bad_normal)
            }

            val editText = helper.getTextView(R.id.edit_comment)
            editText.text = model.commentRemark

            // 获取 snpl_add_product_add 并设置数据
            val snplAddProduct = helper.getView(R.id.snpl_add_product_add) as BGASortableNinePhotoLayout
            //设置拖动排序功能
            snplAddProduct.setMaxItemCount(6)
            snplAddProduct.setEditable(true)
            snplAddProduct.setPlusEnable(true)
            snplAddProduct.setSortable(true)

            val photoList = ArrayList<String>()
            model.imgList.forEach {
                photoList.add(it.imgPath)
            }
            snplAddProduct.setData(photoList)

            // position and model are copied to new names because the delegate's own parameters
            // with the same names shadow them inside the callbacks.
            val itemPosition = position
            val itemModel = model
            snplAddProduct.setDelegate(object : BGASortableNinePhotoLayout.Delegate {
                override fun onClickNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout, view: View, position: Int, model: String, models: ArrayList<String>) {
                    // Here position is the tapped photo's index in the grid, not the row position.
                    mChildItemListener?.onPreViewClick(snplAddProduct, position, itemModel)
                }

                override fun onClickAddNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout, view: View, position: Int, models: ArrayList<String>) {
                    // The add button reports the row position and the item, so the listener can
                    // add picked photos to that item's imgList.
                    mChildItemListener?.onAddImgClick(snplAddProduct, itemPosition, itemModel)
                }

                // For example, with imgList [A, B, C] and a move from 0 to 2, removeAt(0) leaves
                // [B, C] and add(2, A) gives [B, C, A], which matches the grid's new order.
                override fun onNinePhotoItemExchanged(sortableNinePhotoLayout: BGASortableNinePhotoLayout, fromPosition: Int, toPosition: Int, models: ArrayList<String>) {
                    // The grid moved the photo from one place to the other; the model moves it too.
                    itemModel.imgList.add(toPosition, itemModel.imgList.removeAt(fromPosition))
                }

                override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout, view: View, position: Int, model: String, models: ArrayList<String>) {
                    // The item's list is trimmed first and then the grid drops the same index, so
                    // both stay aligned; the grid's removeItem is what updates the view.
                    itemModel.imgList.removeAt(position)
                    sortableNinePhotoLayout.removeItem(position)
                }
            })
        }
    }

    /**
     * 将String保留2位小数
     */
    fun stringToFormat(s: String): String {
        // Works the same as in the review list: an empty string gives 0.00, 0.456 gives 0.46, and
        // non-numeric text throws NumberFormatException.
        return if (s.isEmpty()) "0.00" else DecimalFormat("#0.00").format(s.toDouble())
    }

    //供外部调用接口
    interface IChildItemListener {
        /**
         * position is the row position of the item whose add button was tapped.
         */
        fun onAddImgClick(snplPhotos: BGASortableNinePhotoLayout, position: Int, item: OrderCommentItem)
        /**
         * position is the index of the tapped photo within that item's grid.
         */
        fun onPreViewClick(snplPhotos: BGASortableNinePhotoLayout, position: Int, item: OrderCommentItem)
    }
}
