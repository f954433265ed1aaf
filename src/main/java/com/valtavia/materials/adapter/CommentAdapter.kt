/*
 * Binds comment rows with avatar, name, time, content, like count and icon, reply count, reply
 * button and a delete control. Two flags set through isShowFunction choose the layout: either
 * plain content with a reply-count line, or a reply-style line with the reply target highlighted
 * and the reply button shown. Taps on the row and its praise, reply-count, reply and delete views
 * go through the base adapter's item-child click listener, so the owning screen tells them apart
 * by view id.
 */
package com.valtavia.materials.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.CommentResp

class CommentAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<CommentResp>(recyclerView, R.layout.comment_item) {
    /**
     * Both flags are read in fillData for every row; the defaults show the reply-count line
     * without the reply button.
     */
    private var isShowReplyNum = true //是否显示回复数量
    private var isShowReplyBtn = false //是否显示回复按钮

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
        helper.setItemChildClickListener(R.id.text_comment_praise)
        helper.setItemChildClickListener(R.id.text_reply_num)
        helper.setItemChildClickListener(R.id.text_reply)
        helper.setItemChildClickListener(R.id.text_delete)
    }

    /**
     * isShowReplyNum：是否显示回复数量
     * isShowReplyBtn：是否显示回复按钮
     * */
    fun isShowFunction(isShowReplyNum: Boolean, isShowReplyBtn: Boolean) {
        // Only rows bound after this call use the new flags; rows already on screen keep their old
        // look until they are rebound.
        this.isShowReplyNum = isShowReplyNum
        this.isShowReplyBtn = isShowReplyBtn
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: CommentResp) {
        val imgHead = helper.getImageView(R.id.img_head)
        ImageUtil.getInstance().loadCircleImage(mContext, imgHead, model.head_img, 0)

        helper.setText(R.id.text_username, model.username)//姓名
        helper.setText(R.id.text_time, model.create_date_b)//时间
        val textContent = helper.getTextView(R.id.text_content)//内容
        val textNum = helper.getTextView(R.id.text_reply_num)//回复数量
        if (isShowReplyNum) {
            textNum.text = "查看" + model.recomment_count + "条回复"
        } else {
            textNum.visibility = View.GONE
        }
        val textReply = helper.getTextView(R.id.text_reply)//回复
        if (isShowReplyBtn) {
            // The span starts at index 2, so the leading two-character word stays plain while the
            // space, reply_name and colon are colored; for a reply_name of "ab" the prefix has 6
            // chars and indexes 2 to 6 are colored.
            val reply = "回复 " + model.reply_name + "："
            val sb = SpannableString(reply + model.content)
            sb.setSpan(
                    ForegroundColorSpan(Color.parseColor("#16CFD0")),
                    2,
                    reply.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            textContent.text = sb
            textReply.visibility = View.VISIBLE
        } else {
            textContent.text = model.content
            textReply.visibility = View.GONE
        }

        val imgFabulous = helper.getImageView(R.id.img_fabulous)//点赞
        val tvLike = helper.getTextView(R.id.text_fabulous_num) //点赞数量

        // A count of zero or below shows the placeholder text instead of a number.
        if (model.click_count > 0) {
            tvLike.text = model.click_count.toString()
        } else {
            tvLike.text = "赞"
        }
        if (model.click_status == 1) {//1已赞
            imgFabulous.setImageResource(R.mipmap.pic_fabulous_select)
        } else {
            imgFabulous.setImageResource(R.mipmap.pic_fabulous_normal)
        }

        // Visibility is set in both branches because row views are reused, so a row that showed
        // the delete control for the user's own comment must hide it again for someone else's.
        val imgDelete = helper.getImageView(R.id.text_delete) //删除
        if (model.is_self == 1) {//是否是自己的评论  1:是自己的评论
            imgDelete.visibility = View.VISIBLE
        } else {
            imgDelete.visibility = View.GONE
        }

    }

}
