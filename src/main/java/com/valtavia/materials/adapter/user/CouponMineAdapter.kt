/*
 * Shows coupons grouped per CouponMineResp. Each row has a dated label and an inner RecyclerView
 * that lists the group's son_list through a CouponListAdapter. mType, set with setCouponType,
 * picks both the date label and the inner rows' background.
 */
package com.valtavia.materials.adapter.user

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.materials.R
import com.valtavia.materials.http.resp.CouponMineResp

class CouponMineAdapter(view: RecyclerView?) : BGARecyclerViewAdapter<CouponMineResp> (view,R.layout.act_coupon_mine_item) {
    var mType:Int=1

    fun setCouponType(type:Int){
        mType=type
    }

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: CouponMineResp) {
        val timeStr: String
        // Types 1 and 2 have their own labels, and every other value uses the expiry label.
        when (mType) {
            1 -> {//领取日期
                timeStr="领取日期"
            }
            2->{//使用日期
               timeStr="使用日期"
            }
            else->{//过期日期
                timeStr="过期日期"
            }
        }
        helper.setText(R.id.text_time,"$timeStr："+model.get_time)

        // A new layout manager and adapter are built on every bind, so the inner list always
        // matches this row's son_list and type. Nested scrolling is off so that the outer list
        // does the scrolling.
        val couponRv = helper.getView(R.id.rv_coupon) as RecyclerView
        couponRv.setHasFixedSize(true)
        couponRv.isNestedScrollingEnabled = false
        couponRv.isFocusableInTouchMode = false
        couponRv.layoutManager = LinearLayoutManager(mContext)
        val couponAdapter = CouponListAdapter(couponRv)
        couponAdapter.setCouponType(mType)
        couponRv.adapter = couponAdapter
        couponRv.itemAnimator = DefaultItemAnimator()
        couponAdapter.setData(model.son_list)

    }
}
