/*
 * Lists RechargeResp records as rows with a title, a creation date, an optional description and a
 * signed amount. No children are registered as clickable.
 */
package com.valtavia.materials.adapter.user

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.materials.R
import com.valtavia.materials.http.resp.RechargeResp

class RechargeDetailsListAdapter(view: RecyclerView?) : BGARecyclerViewAdapter<RechargeResp> (view,R.layout.act_recharge_details_list_item) {

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: RechargeResp) {
        helper.setText(R.id.text_title,model.title)
        helper.setText(R.id.text_time,model.create_date)

        val description=model.description
        helper.setText(R.id.text_description,description)
        // Visibility is set in both branches because holders are reused, so an empty description
        // never inherits an earlier row's state.
        if(description.isEmpty()){
            helper.setVisibility(R.id.text_description,View.GONE)
        }else{
            helper.setVisibility(R.id.text_description,View.VISIBLE)
        }

        val textPrice=helper.getView(R.id.text_price) as TextView
        // Only type 1 gets the plus sign and its own colour, and any other type is shown as a
        // minus amount. For example, pay_price 50 is formatted by stringToFormat and prefixed with
        // "-".
        if(model.type==1){//充值
            textPrice.setTextColor(Color.parseColor("#F1616C"))
            textPrice.text="+"+model.stringToFormat(model.pay_price.toString())
        }else{//消费
            textPrice.setTextColor(Color.parseColor("#999999"))
            textPrice.text="-"+model.stringToFormat(model.pay_price.toString())
        }
    }
}
