/*
 * Binds message entries, each showing its date, its content and a "new" badge for unread items.
 * The whole row is registered as a clickable child.
 */
package com.valtavia.materials.adapter.user

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.MessageResp

/**
 * 消息列表适配器
 */
class UserMessageAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<MessageResp>(recyclerView, R.layout.act_user_message_item) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: MessageResp) {
        helper.setText(R.id.text_time, model.create_date)

        val textNew = helper.getTextView(R.id.text_new)
        // is_see == 1 marks a message as seen and hides the badge; any other value shows it, and
        // the badge is set both ways because row views are recycled.
        if(model.is_see == 1){
            textNew.visibility = View.GONE
        }else{
            textNew.visibility = View.VISIBLE
        }

        helper.setText(R.id.text_content,model.content)
    }
}
