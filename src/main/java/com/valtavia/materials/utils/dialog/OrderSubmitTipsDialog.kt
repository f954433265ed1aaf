/*
 * Shows a centred, full-width message dialog with a title, a body and one button. initView gives
 * the button a default label. Each setter looks up its view by id when called. Tapping the button
 * hands the view to the optional OnClick and then always closes the dialog. The callback comes
 * from the constructor or from setOnClickListener(OnClick?), which replaces it.
 */
package com.valtavia.materials.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.valtavia.library.utils.dialog.BaseDialog
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R

class OrderSubmitTipsDialog : BaseDialog {

    private var onClick: OnClick? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, click: OnClick?) : super(context) {
        onClick = click
    }

    interface OnClick {
        fun click(view: View)
    }

    /**
     * Overloads the base class's setOnClickListener by parameter type; this one swaps the
     * callback, and passing null removes it.
     */
    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    /**
     * Sets width and height on the window attributes directly and centres the dialog, where the
     * other dialogs here use windowDeploy with bottom gravity.
     */
    override fun initWindow() {
        val params = window!!.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = params
        window!!.setGravity(Gravity.CENTER)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_order_submit_tips
    }

    /**
     * Gives the button its default label and registers it so its taps reach onViewClick; a later
     * setCancelText call replaces the label.
     */
    override fun initView() {
        setCancelText("我知道了")
        setOnClickListener(R.id.tv_cancel)
    }

    fun setTipsTitle(title: String?) {
        val text_tip_title = findViewById<BoldTextView>(R.id.text_tip_title)
        text_tip_title.text = title
    }

    fun setTips(tips: String?) {
        val tv_tips = findViewById<MediumTextView>(R.id.tv_tips)
        tv_tips.text = tips
    }

    fun setCancelText(cancelText: String?) {
        val tv_cancel = findViewById<MediumTextView>(R.id.tv_cancel)
        tv_cancel.text = cancelText
    }

    override fun initData() {}
    /**
     * The callback runs before dismiss, and dismiss runs even when no callback is set.
     */
    override fun onViewClick(v: View) {
        when(v.id) {
            R.id.tv_cancel -> {
                if (onClick != null) {
                    onClick!!.click(v)
                }
                dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

}
