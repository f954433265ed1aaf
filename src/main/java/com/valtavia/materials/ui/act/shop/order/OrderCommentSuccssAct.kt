/*
 * Screen shown after a comment is submitted. Its one action opens OrderCommentListAct for the same
 * order and closes this screen.
 */
package com.valtavia.materials.ui.act.shop.order

import android.os.Bundle
import com.valtavia.materials.R
import com.valtavia.materials.base.ProAct
import kotlinx.android.synthetic.main.act_order_comment_success.*

class OrderCommentSuccssAct : ProAct() {

    override fun init() {
        setTitle("")
    }

    override fun initData() {
    }

    override fun initListener() {
        text_comment_details.setOnClickListener {
            val bundle = Bundle()
            // Forwards the "orderId" extra it received (0 if missing) under the same key. finish()
            // then removes this screen from the back stack.
            bundle.putInt("orderId", getOrderId())
            onIntent(OrderCommentListAct::class.java, bundle)
            finish()
        }
    }

    fun getOrderId(): Int {
        val extras = intent.extras ?: return 0
        return extras.getInt("orderId", 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.act_order_comment_success
    }
}
