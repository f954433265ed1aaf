/*
 * Edits an order remark: it prefills the field from the "remark" extra and, on submit, returns the
 * trimmed text under "remark" with result code 6666.
 */
package com.valtavia.materials.ui.act.shop.order

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.ProAct

/**
 * 订单备注：OrderSubmitAct 以 9999 打开，带回结果码 6666 与 "remark"
 */
class OrderSubmitRemarkAct : ProAct() {

    override fun getLayoutId(): Int = R.layout.act_order_submit_remark

    override fun init() {
        setTitle("订单备注")
        val editRemark = findViewById<EditText>(R.id.edit_remark)!!
        editRemark.setText(getRemark())
        // Puts the cursor after the prefilled text, at position 5 for a five-character remark.
        editRemark.setSelection(editRemark.text.length)
    }

    override fun initListener() {
        findViewById<MediumTextView>(R.id.btn_submit)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent()
                // Because of the trim, a remark of only spaces comes back empty.
                intent.putExtra("remark", findViewById<EditText>(R.id.edit_remark)!!.text.toString().trim())
                setResult(6666, intent)
                finish()
            }
        })
    }

    override fun initData() {
    }

    fun getRemark(): String {
        val extras = intent.extras ?: return ""
        // The default covers both a missing key and a null value.
        return extras.getString("remark", "")
    }
}
