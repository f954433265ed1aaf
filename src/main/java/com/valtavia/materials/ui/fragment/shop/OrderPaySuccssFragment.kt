/*
 * Payment-success screen shown inside WXPayEntryActivity. After hiding the toolbar it wires two
 * text buttons that delegate straight to that activity: one queries the order and one returns to
 * the shop. The fragment holds no state and loads no data.
 */
package com.valtavia.materials.ui.fragment.shop

import android.os.Bundle
import android.view.View
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.wxapi.WXPayEntryActivity

/**
 * 支付成功
 */
class OrderPaySuccssFragment : ProFragment() {
    override fun processLogic(savedInstanceState: Bundle?) {

    }


    override fun initView() {
        hideToolbar()
    }

    /**
     * Both listeners look up views with requireView, so this must run after the root layout from
     * getRootLayoutResID has been inflated.
     */
    override fun initListener() {
        requireView().findViewById<MediumTextView>(R.id.text_order)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Throws NullPointerException if the fragment is detached (context is null).
                    // Throws ClassCastException if the host is any other activity.
                    (context as WXPayEntryActivity).onQueryOrderAction()
                }

            })
        requireView().findViewById<MediumTextView>(R.id.text_back)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    (context as WXPayEntryActivity).onBackShopAction()
                }

            })
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_order_pay_success
    }

    override fun initData() {

    }
}
