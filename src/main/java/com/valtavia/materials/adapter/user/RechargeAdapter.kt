/*
 * Renders RechargeResp options as selectable boxes, each showing a title and a formatted price.
 * isSelect switches the price, the unit and the frame between the theme and gray styles. Margins
 * depend on the row's position in mData.
 */
package com.valtavia.materials.adapter.user

import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.materials.R
import com.valtavia.materials.app.Apps
import com.valtavia.materials.http.resp.RechargeResp

class RechargeAdapter(view: RecyclerView?) : BGARecyclerViewAdapter<RechargeResp> (view,R.layout.act_recharge_item) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: RechargeResp) {
        helper.setText(R.id.text_title,model.title)
        val textPrice=helper.getView(R.id.text_price) as TextView
        textPrice.text=model.stringToFormat(model.price.toString())

        val textUnit=helper.getView(R.id.text_unit) as TextView
        val itemLayout=helper.getView(R.id.itemLayout) as LinearLayout
        // Both branches reset all three views because holders are recycled, so the previous row's
        // selection never carries over.
        if(model.isSelect){
            textPrice.setTextColor(Color.parseColor("#01c3c5"))
            textUnit.setTextColor(Color.parseColor("#01c3c5"))
            itemLayout.setBackgroundResource(R.drawable.base_frame_theme)
        }else{
            textPrice.setTextColor(Color.parseColor("#000000"))
            textUnit.setTextColor(Color.parseColor("#000000"))
            itemLayout.setBackgroundResource(R.drawable.base_frame_gray)
        }

        val fl = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Every row gets 20 dp of top and bottom margin. The first row gets 30 dp on the left, the
        // last row gets 20 dp on the left and 30 dp on the right, and the rest get 20 dp on the
        // left. With a single option, position 0 matches the first branch, so that option gets the
        // 30 dp left margin and no right margin. With three options the margins run 30, then 20,
        // then 20 with 30 on the right.
        when {
            position == 0 -> {
                val left = Apps.dp2px(30f)
                val top = Apps.dp2px(20f)
                fl.setMargins(left, top, 0, top)
            }
            position == mData.size - 1 -> {
                val right = Apps.dp2px(30f)
                val top = Apps.dp2px(20f)
                val left = Apps.dp2px(20f)
                fl.setMargins(left, top, right, top)
            }
            else -> {
                val left = Apps.dp2px(20f)
                val top = Apps.dp2px(20f)
                fl.setMargins(left, top, 0, top)
            }
        }
        itemLayout.layoutParams = fl
    }

}
