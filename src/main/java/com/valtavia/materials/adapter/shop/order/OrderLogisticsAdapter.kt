/*
 * Draws a vertical logistics timeline from LogisticsResp entries, showing each entry's
 * AcceptStation and its AcceptTime split over lines. Each row's top line, dot and bottom line are
 * set by its position, so together the rows form one connected track.
 */
package com.valtavia.materials.adapter.shop.order

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.LogisticsResp

class OrderLogisticsAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<LogisticsResp>(recyclerView, R.layout.act_order_logistics_item) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {

    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: LogisticsResp) {
        // Every space becomes a line break, so a date and time joined by one space stack on two
        // lines.
        helper.setText(R.id.text_date, model.AcceptTime.replace(" ", "\n"))
        helper.setText(R.id.text_logistics_station, model.AcceptStation)
        val topLine = helper.getView<View>(R.id.top_line)
        val point = helper.getView<View>(R.id.point)
        val bottomLine = helper.getView<View>(R.id.bottom_line)
        // The first row gets the theme dot and no line above. With a single entry only this branch
        // runs, so its bottom line stays visible.
        if (position == 0) {
            topLine.visibility = View.INVISIBLE
            point.setBackgroundResource(R.drawable.base_point_theme)
            bottomLine.visibility = View.VISIBLE
        } else if (position == mData.size - 1) {
            topLine.visibility = View.VISIBLE
            point.setBackgroundResource(R.drawable.base_point_gray)
            bottomLine.visibility = View.INVISIBLE
        } else {
            topLine.visibility = View.VISIBLE
            point.setBackgroundResource(R.drawable.base_point_gray)
            bottomLine.visibility = View.VISIBLE
        }
    }
}
