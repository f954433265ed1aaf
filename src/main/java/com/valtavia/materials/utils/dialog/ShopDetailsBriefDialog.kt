/*
 * Shows a product's brief details in a full-width, bottom-anchored dialog built on
 * dialog_shop_brief. The caller passes a ProductDetailsResp to setBriefMessage, which copies six
 * of its fields into text views. initData registers the close icon and the acknowledge button, and
 * onViewClick dismisses the dialog on either one. setBriefMessage finds its views with
 * findViewById, so the dialog's layout must already be in place when it is called.
 */
package com.valtavia.materials.utils.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.valtavia.library.utils.dialog.BaseDialog
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.http.resp.ProductDetailsResp

class ShopDetailsBriefDialog(context: Context) : BaseDialog(context) {

    override fun initWindow() {
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_shop_brief
    }

    override fun initView() {
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    /**
     * 信息数据
     */
    fun setBriefMessage(details: ProductDetailsResp){
        // Each field is turned into text with toString, so a numeric rise_num shows as its plain
        // digits, and a field that is null would show the text "null" rather than an empty view.
        val minNumView = findViewById<MediumTextView>(R.id.text_min_num)
        minNumView.text = details.rise_num.toString()
        val postageView = findViewById<MediumTextView>(R.id.text_postage)
        postageView.text = details.postage_brief.toString()
        val afterSalesView = findViewById<MediumTextView>(R.id.text_after_sales)
        afterSalesView.text = details.after_brief.toString()
        val deliveryView = findViewById<MediumTextView>(R.id.text_delivery)
        deliveryView.text = details.deliver_brief.toString()
        val cityView = findViewById<MediumTextView>(R.id.text_city)
        cityView.text = details.shop_city.toString()
        val otherBriefView = findViewById<MediumTextView>(R.id.text_other_brief)
        otherBriefView.text = details.other_brief.toString()
    }

    override fun initData() {
        setOnClickListener(R.id.img_close)
        setOnClickListener(R.id.btn_know)
    }

    /**
     * Both registered ids lead to the same dismiss, and any other id falls through the when and
     * does nothing.
     */
    override fun onViewClick(v: View,) {
        when (v.id) {
            R.id.img_close,
            R.id.btn_know -> {
                dismiss()
            }
        }
    }
}
