/*
 * Binds CouponResp coupons into rows showing the value, title, mj_title text and end date. Each
 * row also has a receive button and a background chosen by the list type. CouponMineAdapter reuses
 * this adapter for its nested lists and passes its own type through setCouponType.
 */
package com.valtavia.materials.adapter.user

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.materials.R
import com.valtavia.materials.http.resp.CouponResp

class CouponListAdapter(view: RecyclerView?) :BGARecyclerViewAdapter<CouponResp>(view,R.layout.act_coupon_list_item)  {
    /**
     * Type 1 selects the pic_coupon_item_select background, and any other value selects the normal
     * one.
     */
    var mType:Int=1

    fun setCouponType(type:Int){
        mType=type
    }

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.text_receive)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: CouponResp) {
        helper.setText(R.id.text_price, "${model.`val`}")
        helper.setText(R.id.text_title,model.title)
        helper.setText(R.id.text_meet,model.mj_title)
        helper.setText(R.id.text_endtime,"有效期至：${model.end_time}")

        val textReceive=helper.getView(R.id.text_receive) as TextView
        val getTime=model.get_time
        // An empty get_time leaves the receive button visible, and any recorded time hides it.
        // Both branches set visibility because row views are recycled.
        if(getTime.isEmpty()){//领取
            textReceive.visibility=View.VISIBLE
        }else{
            textReceive.visibility=View.GONE
        }

        val layoutItem=helper.getView(R.id.item_bg_layout) as RelativeLayout
        if(mType==1){
            layoutItem.setBackgroundResource(R.mipmap.pic_coupon_item_select)
        }else{
            layoutItem.setBackgroundResource(R.mipmap.pic_coupon_item_normal)
        }

    }

}
