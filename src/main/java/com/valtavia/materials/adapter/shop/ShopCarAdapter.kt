/*
 * Binds shopping-cart rows showing the checkmark, image, title, spec, price and quantity, with
 * minus and plus buttons. A full bind sets every view and wires the two buttons to an
 * IChildItemListener. A bind that carries any payload only refreshes the quantity and the
 * checkmark, so a count or selection change does not reload the image. Taps on the row, checkmark,
 * delete area and quantity text go instead through the base adapter's item-child click listener.
 */
package com.valtavia.materials.adapter.shop

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGARecyclerViewHolder
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.CarResp

class ShopCarAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<CarResp>(recyclerView, R.layout.fragment_car_item) {

    /**
     * When this is null the minus and plus buttons do nothing; it is read at click time, so
     * setting it after rows are bound still takes effect.
     */
    private var mChildItemListener: IChildItemListener? = null
    fun setOnChildItemClickListener(listener: IChildItemListener?) {
        mChildItemListener = listener
    }

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
        helper.setItemChildClickListener(R.id.img_check)
        helper.setItemChildClickListener(R.id.del_layout)
        helper.setItemChildClickListener(R.id.text_num)
    }


    override fun onBindViewHolder(
            holder: BGARecyclerViewHolder,
            position: Int,
            payloads: List<Any>
    ) {
        // An empty payload list means a normal bind, so the full two-argument overload is used.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }

        val model = mData[position]
        val viewHolderHelper = holder.viewHolderHelper

        // The payload contents are not inspected: any non-empty payload refreshes only these two
        // views from the current model.
        viewHolderHelper.setText(R.id.text_num, model.num.toString())
        //选中状态
        val imageView = viewHolderHelper.getImageView(R.id.img_check)
        if (model.isSelect) {
            imageView.setImageResource(R.mipmap.pic_check_select)
        } else {
            imageView.setImageResource(R.mipmap.pic_check_normal)
        }

    }

    override fun onBindViewHolder(viewHolder: BGARecyclerViewHolder, position: Int) {
        val model = mData[position]
        val viewHolderHelper = viewHolder.viewHolderHelper

        //选中状态
        val imageView = viewHolderHelper.getImageView(R.id.img_check)
        if (model.isSelect) {
            imageView.setImageResource(R.mipmap.pic_check_select)
        } else {
            imageView.setImageResource(R.mipmap.pic_check_normal)
        }

        val imgShop = viewHolderHelper.getImageView(R.id.img_shop)
        ImageUtil.getInstance().loadImage(mContext, imgShop, model.imgurl)

        viewHolderHelper.setText(R.id.text_title, model.title)
        viewHolderHelper.setText(R.id.text_spec, model.spec)

        viewHolderHelper.setText(
                R.id.text_price,
                "￥" + model.stringToFormat(model.new_price.toString())
        )

        viewHolderHelper.setText(R.id.text_num, model.num.toString())

        val img_jian = viewHolderHelper.getImageView(R.id.img_jian)
        val img_add = viewHolderHelper.getImageView(R.id.img_add)

        // Both click handlers capture position and model as they were at this bind.
        img_jian.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (mChildItemListener != null) {
                    mChildItemListener!!.onJianClick(position, model)
                }
            }
        })

        img_add.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (mChildItemListener != null) {
                    mChildItemListener!!.onAddClick(position, model)
                }
            }
        })
    }

    /**
     * Left empty because both onBindViewHolder overrides fill the row themselves.
     */
    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: CarResp) {

    }

    /**
     * Callbacks for the minus button (onJianClick) and the plus button (onAddClick), given the
     * bound position and cart item; changing the count is left to the implementer.
     */
    interface IChildItemListener {
        fun onJianClick(position: Int, carItem: CarResp)
        fun onAddClick(position: Int, carItem: CarResp)
    }

}
