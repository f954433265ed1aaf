/*
 * Offers two share targets and a cancel button in a bottom sheet. The two targets pass the clicked
 * view to the optional onClick before the dialog closes. Every registered tap closes the dialog.
 */
package com.valtavia.materials.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.valtavia.library.utils.dialog.BaseDialog
import com.valtavia.materials.R

class ShareDialog(context: Context?, onClick: OnClick?) : BaseDialog(context) {

    /**
     * Public and mutable, so callers can replace or clear the listener after construction.
     */
    var onClick: OnClick? = onClick

    interface OnClick {
        fun click(view: View)
    }

    override fun initWindow() {
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_share
    }

    override fun initView() {
        // Only these three ids reach onViewClick; no other view in the layout is wired to it.
        setOnClickListener(R.id.btn_cancel)
        setOnClickListener(R.id.wx_layout)
        setOnClickListener(R.id.circle_layout)
    }

    override fun initData() {

    }

    /**
     * The listener gets the clicked view, so the caller can tell wx_layout from circle_layout.
     * Cancel only closes the dialog.
     */
    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.wx_layout, R.id.circle_layout -> {
                if (onClick!=null)
                    onClick!!.click(v)
            }
        }
        // Sits outside the when, so it runs after every registered click, including cancel.
        dismiss()
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)

    }

}
