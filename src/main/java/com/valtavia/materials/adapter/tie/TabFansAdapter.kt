/*
 * Binds a list of PersonalResp users into rows that show the username, a circular avatar and a
 * follow-state icon with a label. Taps on the whole row and on the status icon are reported
 * through the base adapter's item-child click listener, so the hosting screen decides what each
 * tap does.
 */
package com.valtavia.materials.adapter.tie

import android.graphics.Color

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.PersonalResp

class TabFansAdapter(view: RecyclerView?) :BGARecyclerViewAdapter<PersonalResp>(view,R.layout.act_tie_fans_item)  {

    /**
     * Registers the row and the status icon as clickable children, and the host tells them apart
     * by view id.
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
        helper.setItemChildClickListener(R.id.img_status)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: PersonalResp) {
        helper.setText(R.id.text_name,model.username)
        val imgHead = helper.getImageView(R.id.img_head)
        ImageUtil.getInstance().loadCircleImage(mContext, imgHead, model.head_icon_url,0)
        val imgStatus = helper.getImageView(R.id.img_status)
        val textStatus = helper.getTextView(R.id.text_status)
        // Only follow_status 1 and 2 get their own icon and label. Every other value, including
        // unexpected ones, falls through to the mutual-follow look.
        when (model.follow_status) {
            1->{//已关注
                imgStatus.setImageResource(R.mipmap.pic_ok_icon)
                textStatus.text = "已关注"
                textStatus.setTextColor(Color.parseColor("#999999"))
            }
            2->{//未关注
                imgStatus.setImageResource(R.mipmap.pic_add_theme_icon)
                textStatus.text = "关注"
                textStatus.setTextColor(Color.parseColor("#16CFD0"))
            }
            else->{//相互关注
                imgStatus.setImageResource(R.mipmap.pic_mutual_icon)
                textStatus.text = "相互关注"
                textStatus.setTextColor(Color.parseColor("#999999"))
            }
        }

    }

}
