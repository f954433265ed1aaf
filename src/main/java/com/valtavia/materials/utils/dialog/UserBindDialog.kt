/*
 * Asks the user to confirm binding with a friend in a centered, full-width dialog built on
 * dialog_user_bind. The caller sets the friend's avatar with setHeaderUrl, the prompt with
 * setNickName and a listener with setOnClickListener. Cancel only dismisses, while confirm calls
 * the listener, if one is set, and then dismisses.
 */
package com.valtavia.materials.utils.dialog

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import cn.bingoogolapple.photopicker.widget.BGAImageView
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.ProDialog

class UserBindDialog(context: Context) : ProDialog(context) {
    private var onClick:OnClick? = null
    override fun initWindow() {
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_user_bind
    }

    override fun initView() {
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }
    /**
     * Overloads the id-based setOnClickListener used in initData by taking an OnClick instead.
     * Only one listener is kept, so a later call replaces the earlier one.
     */
    fun setOnClickListener(click:OnClick) {
        this.onClick = click
    }

    override fun initData() {
        setOnClickListener(R.id.text_cancel)
        setOnClickListener(R.id.text_make_sure)
    }

    override fun onViewClick(v: View,) {
        when (v.id) {
            R.id.text_cancel -> {
                dismiss()
            }
            R.id.text_make_sure -> {
                onClick?.click(v)
                dismiss()
            }
        }
    }

    interface OnClick {
        fun click(view: View?)
    }

    fun setHeaderUrl(headerUrl:String){
        // An empty URL shows the default member avatar without loading anything; any other URL is
        // loaded into img_header through ImageUtil.
        if(headerUrl.length==0){
            findViewById<BGAImageView>(R.id.img_header).setImageResource(R.mipmap.pic_member_header_defult)
        }else{
            ImageUtil.getInstance().loadImage(context, findViewById<BGAImageView>(R.id.img_header), headerUrl)
        }
    }

    fun setNickName(nickName:String){
        val string:String = if(nickName.length == 0){
            "确认与好友“xxx”绑定吗？"
        }else{
            "确认与好友“"+nickName+"”绑定吗？"
        }
        // The span runs from the opening quote through the closing one, which is included because
        // end adds 1. For the nickname "Ann" the string is 确认与好友“Ann”绑定吗？, start is 5 and end is
        // 10, so “Ann” is drawn in #5C8FED. A nickname that itself contains ” would make end stop
        // early.
        val start = string.indexOf("“")
        val end = string.indexOf("”") + 1
        val spannableBuilder = SpannableString(string)
        spannableBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#5C8FED")),start, end,SPAN_EXCLUSIVE_EXCLUSIVE)
        var nameView = findViewById<MediumTextView>(R.id.text_nickname)
        nameView!!.movementMethod= LinkMovementMethod.getInstance()
        findViewById<MediumTextView>(R.id.text_nickname).setLinkTextColor(Color.parseColor("#00000000"))
        nameView!!.setText(spannableBuilder)
    }
}
