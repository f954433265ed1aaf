/*
 * Binds the user's customer entries, each showing a circular avatar loaded from head_icon_url and
 * a username. The whole row is registered as a clickable child for the hosting screen to handle.
 */
package com.valtavia.materials.adapter.user

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.PersonalResp

/**
 * 我的客户列表适配器
 */

class UserCustomerAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<PersonalResp>(recyclerView, R.layout.act_user_customer_item) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: PersonalResp) {
        val imgHead = helper.getImageView(R.id.img_head)
        // The avatar goes through the shared ImageUtil circle loader.
        ImageUtil.getInstance().loadCircleImage(mContext, imgHead, model.head_icon_url, 0)
        helper.setText(R.id.text_username, model.username)
    }
}
