/*
 * Shows a balance amount in a full-width dialog anchored to the bottom, lets the user choose
 * whether to use it, and reports that choice when confirmed. The choice lives in isUse, which the
 * two option buttons set while swapping their check images. The confirm button passes isUse to
 * OnClick and then closes the dialog. The close image dismisses without calling back, so the
 * caller hears nothing in that case.
 */
package com.valtavia.materials.utils.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.ProDialog

class OrderSubmitBalanceDialog(context: Context, click: OnClick) : ProDialog(context) {

    private val onClick: OnClick? = click
    /**
     * Starts false, so confirming before tapping either option reports false.
     */
    private var isUse: Boolean = false

    interface OnClick {
        fun click(isUse: Boolean)
    }

    override fun initWindow() {
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }
    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_order_submit_balance
    }

    override fun initView() {

    }

    /**
     * Looks up text_blance on every call and shows the amount with a yuan sign in front; the
     * Double is turned into its string form (12.5 becomes "12.5") before formatting.
     */
    fun setBalance(balance: Double) {
        val textBlance = findViewById<MediumTextView>(R.id.text_blance)
        textBlance.text = "￥"+stringToFormat(balance.toString())
    }

    override fun initData() {
        setOnClickListener(R.id.img_close)
        setOnClickListener(R.id.btn_ok)
        setOnClickListener(R.id.btn_use)
        setOnClickListener(R.id.btn_no_use)
    }

    override fun onViewClick(v: View) {
        when(v.id) {
            R.id.img_close -> {
                dismiss()
            }
            // The callback gets whichever option was tapped last, then the dialog closes.
            R.id.btn_ok -> {
                onClick?.click(isUse)
                dismiss()
            }
            // The two options act as a radio pair: each one sets isUse and swaps both check
            // images, so the selected image always matches isUse.
            R.id.btn_use -> {
                isUse = true
                findViewById<ImageView>(R.id.img_use).setImageResource(R.mipmap.pic_check_select)
                findViewById<ImageView>(R.id.img_no_use).setImageResource(R.mipmap.pic_check_normal)
            }
            R.id.btn_no_use -> {
                isUse = false
                findViewById<ImageView>(R.id.img_use).setImageResource(R.mipmap.pic_check_normal)
                findViewById<ImageView>(R.id.img_no_use).setImageResource(R.mipmap.pic_check_select)
            }
        }
    }

}
