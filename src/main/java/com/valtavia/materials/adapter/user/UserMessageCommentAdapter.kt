/*
 * Binds comment and like notifications, each showing the sender's avatar, name and time, a text
 * line, an optional quoted comment and a summary of the related post (tie_info). Two inputs decide
 * the text. model.type == 2 marks an item about the post itself, and other values mark a reply to
 * a comment. mType, set through setShowType, picks between comment text (3) and a like phrase
 * (other values). The avatar and the post layout are the clickable children.
 */
package com.valtavia.materials.adapter.user

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.MessageCommentResp

/**
 * 评论消息列表适配器
 */
class UserMessageCommentAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<MessageCommentResp>(recyclerView, R.layout.act_user_message_comment_item) {

    /**
     * Defaults to the comment mode; setShowType must run before binding for the like phrasing to
     * appear.
     */
    private var mType = 3       //3:评论,其他:点赞
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.img_head)
        helper.setItemChildClickListener(R.id.tie_layout)
    }


    fun setShowType(type:Int){
        mType = type
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: MessageCommentResp) {
        //个人信息
        val userInfo = model.user_info
        val imgHead = helper.getImageView(R.id.img_head)
        ImageUtil.getInstance().loadCircleImage(mContext, imgHead, userInfo.headimg, 0)
        helper.setText(R.id.text_username,userInfo.username)
        helper.setText(R.id.text_time,userInfo.create_date)

        //评论信息
        val commentInfo = model.comment_info
        // This quoted line is hidden in the type == 2 branch and written again with the same value
        // in the other branch.
        helper.setText(R.id.text_comment_content,commentInfo.name+"："+commentInfo.content)
        val textContent = helper.getTextView(R.id.text_content)
        val commentLayout = helper.getView(R.id.tie_layout) as LinearLayout
        val textCommentContent = helper.getTextView(R.id.text_comment_content)
        // Both branches set the background and the quote visibility, which resets recycled rows.
        if(model.type == 2){
            if(mType==3){
                textContent.text = userInfo.content
            }else{
                textContent.text = "赞了你的动态"
            }
            commentLayout.setBackgroundColor(Color.parseColor("#f2f2f2"))
            textCommentContent.visibility = View.GONE
        }else{
            if(mType==3){
                // The highlight starts at index 2, after the two-character reply prefix, and
                // covers the name. With name "Tom" the text reads reply prefix + "Tom：..." and the
                // span is [2, 5).
                val str = "回复"+commentInfo.name+"："+userInfo.content
                val spannable = SpannableString(str)
                spannable.setSpan(ForegroundColorSpan(Color.parseColor("#16CFD0")), 2, 2+commentInfo.name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) //前景色
                textContent.text = spannable
            }else{
                textContent.text = "赞了你的评论"
            }
            commentLayout.setBackgroundColor(Color.parseColor("#ffffff"))
            textCommentContent.visibility = View.VISIBLE
            textCommentContent.text = commentInfo.name+"："+commentInfo.content
        }

        // The post summary shows its icon, author name and title whatever the type or mode.
        val tieInfo = model.tie_info
        val imgTieIcon = helper.getImageView(R.id.img_tie_icon)
        ImageUtil.getInstance().loadImage(mContext, imgTieIcon, tieInfo.icon_url)
        helper.setText(R.id.text_tie_username,tieInfo.name)
        helper.setText(R.id.text_tie_content,tieInfo.title)
    }
}
