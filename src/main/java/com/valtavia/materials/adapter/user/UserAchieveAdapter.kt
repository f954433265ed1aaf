/*
 * Binds performance entries to a list layout, with one row per AchieveResp. Each row shows the
 * user's circular avatar, name, creation date, total amount and income, and the whole row is
 * registered as a clickable child.
 */
package com.valtavia.materials.adapter.user

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.AchieveResp

/**
 * 业绩列表适配器
 */
class UserAchieveAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<AchieveResp>(recyclerView, R.layout.act_user_achieve_item) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: AchieveResp) {
        val imgHead = helper.getImageView(R.id.img_head)
        // The avatar is loaded as a circle through the shared ImageUtil instance.
        ImageUtil.getInstance().loadCircleImage(mContext, imgHead, model.head_icon_url, 0)
        helper.setText(R.id.text_username, model.username)
        helper.setText(R.id.text_time, model.create_date)
        // The yen sign is prefixed directly to total_price with no number formatting.
        helper.setText(R.id.text_money, "￥" + model.total_price)
        helper.setText(R.id.text_integral,model.income.toString())


    }
}
