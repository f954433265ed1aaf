/*
 * Lets the user pick a courier from a server list and enter a tracking number, then posts both for
 * an existing refund request. Courier ids and titles go into two parallel lists filled in the same
 * loop, so a single picker index selects the matching pair. The list is fetched silently on start,
 * and fetched again with the picker opening afterwards if it is still empty when tapped. A
 * successful submit returns 8888 and closes the screen.
 */
package com.valtavia.materials.ui.act.shop.order

import android.view.View
import android.widget.EditText
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import org.json.JSONObject

/**
 * 填写 / 修改退货运单号。OrderRefundDetailsAct 以 8888 打开（orderId, refundApplyId），提交成功带回 8888。
 */
class OrderRefundCourierAct : ProAct() {

    /**
     * Because 0 means unselected, a courier whose id is 0 would still fail the submit check.
     */
    var mCourierId = 0                          // 选中的快递公司id，0 为未选
    /**
     * Index i here matches index i in mCourierTitles; both lists are cleared and refilled
     * together.
     */
    var mCourierIds = ArrayList<Int>()          // ORDER_REFUND_COURIER_URL 的快递公司
    var mCourierTitles = ArrayList<String>()

    override fun getLayoutId(): Int = R.layout.act_order_refund_courier

    override fun init() {
        setTitle("填写运单号")
    }

    override fun initListener() {
        findViewById<MediumTextView>(R.id.text_courier)!!.setOnClickListener {
            if (mCourierTitles.isEmpty()) onLoadCourierAction(true) else showCourierPicker()
        }
        findViewById<MediumTextView>(R.id.btn_submit)!!.setOnClickListener { onSubmitCourierAction() }
    }

    override fun initData() {
        onLoadCourierAction(false)
    }

    fun getOrderId(): Int = intent.extras?.getInt("orderId", 0) ?: 0

    fun getRefundApplyId(): Int = intent.extras?.getInt("refundApplyId", 0) ?: 0

    private fun showCourierPicker() {
        val picker = OptionsPickerBuilder(getContext(), object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                // options1 indexes both lists, giving the id to send and the title to show.
                mCourierId = mCourierIds[options1]
                findViewById<MediumTextView>(R.id.text_courier)!!.text = mCourierTitles[options1]
            }
        }).setTitleText("快递公司").build<String>()
        picker.setPicker(mCourierTitles)
        picker.show()
    }

    /**
     * 快递公司：data 为 [{id, title}]
     */
    private fun onLoadCourierAction(isShow: Boolean) {
        if (isShow) showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        onRequestAction(HttpUrls.ORDER_REFUND_COURIER_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val data = JSONObject(response).getJSONArray("data")
                // Clearing first makes a repeated load replace the lists instead of extending
                // them; a missing data, id or title throws JSONException.
                mCourierIds.clear()
                mCourierTitles.clear()
                for (i in 0 until data.length()) {
                    val item = data.getJSONObject(i)
                    mCourierIds.add(item.getInt("id"))
                    mCourierTitles.add(item.getString("title"))
                }
                // Only a tapped load opens the picker, and only when couriers came back.
                if (isShow && mCourierTitles.isNotEmpty()) showCourierPicker()
            }

            override fun onRequestError(response: String) {
            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    private fun onSubmitCourierAction() {
        // Both checks run before the loading dialog opens, so a rejected submit leaves the screen
        // as it was.
        if (mCourierId == 0) {
            showToast("请选择快递公司")
            return
        }
        val code = findViewById<EditText>(R.id.edit_courier_code)!!.text.toString().trim()
        if (code.isEmpty()) {
            showToast("请输入运单号")
            return
        }
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["order_id"] = getOrderId().toString()
        // Sent even when no refundApplyId extra was passed, in which case it is 0.
        map["buyafter_id"] = getRefundApplyId().toString()
        map["kuaidi_id"] = mCourierId.toString()
        map["kuaidi_hao"] = code
        onRequestAction(HttpUrls.ORDER_REFUND_COURIER_SUBMIT_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // 8888 tells the opening screen that the number was saved.
                setResult(8888)
                finish()
            }

            override fun onRequestError(response: String) {
            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
