/*
 * Binds address entries, each showing the name, phone number and the full address built from the
 * region (pro_zone) followed by the street (address). The default address gets a colored badge in
 * front of it. The isChoose flag switches the right-hand icon between an edit button and a
 * selection check mark that appears only on the selected entry. The row, the icon and the delete
 * layout are all registered as clickable children.
 */
package com.valtavia.materials.adapter.user

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.AddressResp

/**
 * 地址列表适配器
 */

class UserAddressAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<AddressResp>(recyclerView, R.layout.act_user_address_item) {

    /**
     * False means manage mode and true means picking mode; it is read during binding, so a change
     * needs the list to be refreshed before it shows.
     */
    var isChoose = false


    fun isChooseAddress(ischoose:Boolean){
        isChoose = ischoose
    }

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
        helper.setItemChildClickListener(R.id.img_edit)
        helper.setItemChildClickListener(R.id.del_layout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: AddressResp) {
        helper.setText(R.id.text_name, model.username)
        helper.setText(R.id.text_phone, model.mobile)

        val textAddress = helper.getView(R.id.text_address) as TextView
        val address = model.pro_zone + model.address

        // Only is_default == 1 gets the badge; any other value shows the plain address.
        if (model.is_default == 1) {
            // Span range 0 to 4 covers the leading space, the two badge characters and one
            // trailing space, which gives a padded white-on-theme-color tag before the extra
            // spacing and the address.
            val str = " 默认   $address"
            val spannable = SpannableString(str)
            spannable.setSpan(ForegroundColorSpan(Color.WHITE), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) //前景色
            spannable.setSpan(BackgroundColorSpan(ContextCompat.getColor(mContext, R.color.theme_color)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)      //背景色
            textAddress.text = spannable
        } else {
            textAddress.text = address
        }

        val imgIcon = helper.getImageView(R.id.img_edit)
        // In manage mode the edit icon is always shown. In picking mode the check image shows only
        // when model.isSelect is set, so the row-click handler must update isSelect and rebind.
        if(!isChoose){
            imgIcon.visibility =View.VISIBLE
            imgIcon.setImageResource(R.mipmap.pic_address_edit)
        }else{
            imgIcon.setImageResource(R.mipmap.pic_true_theme)
          if(model.isSelect){
              imgIcon.visibility =View.VISIBLE
          }else{
              imgIcon.visibility =View.GONE
          }
        }

    }
}
