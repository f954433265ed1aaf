/*
 * Collects a refund request for one order and sends it. The user picks refund-only or
 * return-and-refund, chooses a reason from a server list, and can add up to six photos and a
 * remark. On submit, the photos upload one at a time and each returned id is appended to mImgIds;
 * onApplyAction posts the request only after the last upload. This class does not close the
 * loading dialog between uploads; an upload error or the final request's finish closes it.
 */
package com.valtavia.materials.ui.act.shop.order

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.BaseSDPath
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.utils.bga.BGAPhotoPickerActivity
import com.valtavia.materials.utils.bga.BGASortableNinePhotoLayout
import org.json.JSONObject
import pub.devrel.easypermissions.EasyPermissions
import java.io.File

/**
 * 申请退款 / 退货退款。OrderDetailsAct（orderId, payPrice, orderStatus）与
 * OrderRefundDetailsAct（orderId, payPrice, 再次申请时带 refundApplyId）以 8888 打开，提交成功带回 8888。
 */
class OrderRefundApplyAct : ProAct(), BGASortableNinePhotoLayout.Delegate {

    /**
     * Request code for the photo picker; onActivityResult adds photos only when this code comes
     * back with RESULT_OK.
     */
    private val RC_CHOOSE_PHOTO = 1
    /**
     * Checked together before the photo picker opens; if the check fails, the whole group is
     * requested.
     */
    private val permissionsGroups = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)

    var mApplyType = 1                         // 1 仅退款  2 退货退款
    var mReason = ""                           // 退款原因
    var mReasonList = ArrayList<String>()      // ORDER_REFUND_WHY_URL 的原因列表
    var mImgIds = ""                           // 上传后的图片id，逗号分隔

    override fun getLayoutId(): Int = R.layout.act_order_refund_apply

    override fun init() {
        setTitle("申请退款")
        // Shows the order's full pay price; the same formatted value is later sent as
        // refund_price, so the amount shown is the amount requested.
        findViewById<MediumTextView>(R.id.text_refund_price)!!.text = "¥" + stringToFormat(getPayPrice().toString())
        // 待发货的订单还没有寄出商品，只能仅退款
        if (getOrderStatus() == 2) {
            findViewById<LinearLayout>(R.id.type_return_layout)!!.visibility = View.GONE
        }
        setApplyType(1)

        val snplPhotos = findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos)!!
        snplPhotos.setMaxItemCount(6)
        snplPhotos.setEditable(true)
        snplPhotos.setPlusEnable(true)
        snplPhotos.setDelegate(this)
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.type_refund_layout)!!.setOnClickListener { setApplyType(1) }
        findViewById<LinearLayout>(R.id.type_return_layout)!!.setOnClickListener { setApplyType(2) }
        findViewById<MediumTextView>(R.id.text_refund_why)!!.setOnClickListener {
            // If the silent preload failed or returned nothing, a tap fetches the reasons again
            // and opens the picker once they arrive.
            if (mReasonList.isEmpty()) onLoadRefundWhyAction(true) else showReasonPicker()
        }
        findViewById<MediumTextView>(R.id.btn_submit)!!.setOnClickListener { onVerificationApply() }
    }

    override fun initData() {
        // Preloads the reasons without a loading dialog, so the first tap can open the picker at
        // once.
        onLoadRefundWhyAction(false)
    }

    fun getOrderId(): Int = intent.extras?.getInt("orderId", 0) ?: 0

    fun getPayPrice(): Double = intent.extras?.getDouble("payPrice", 0.0) ?: 0.0

    /**
     * 0 when not passed (opened from the refund details).
     */
    fun getOrderStatus(): Int = intent.extras?.getInt("orderStatus", 0) ?: 0

    /**
     * The refund request being applied for again, 0 for a first request.
     */
    fun getRefundApplyId(): Int = intent.extras?.getInt("refundApplyId", 0) ?: 0

    /**
     * Records the type and swaps the two check images so that one option shows as selected.
     */
    private fun setApplyType(type: Int) {
        mApplyType = type
        findViewById<ImageView>(R.id.img_type_refund)!!.setImageResource(if (type == 1) R.mipmap.pic_check_select else R.mipmap.pic_check_normal)
        findViewById<ImageView>(R.id.img_type_return)!!.setImageResource(if (type == 2) R.mipmap.pic_check_select else R.mipmap.pic_check_normal)
    }

    private fun showReasonPicker() {
        val picker = OptionsPickerBuilder(getContext(), object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                // options1 is the picked row, an index into mReasonList, because that list was
                // passed to setPicker.
                mReason = mReasonList[options1]
                findViewById<MediumTextView>(R.id.text_refund_why)!!.text = mReason
            }
        }).setTitleText("退款原因").build<String>()
        picker.setPicker(mReasonList)
        picker.show()
    }

    /**
     * 退款原因：data 为 [{id, title}]，取 title
     */
    private fun onLoadRefundWhyAction(isShow: Boolean) {
        if (isShow) showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        onRequestAction(HttpUrls.ORDER_REFUND_WHY_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val data = JSONObject(response).getJSONArray("data")
                // Clearing first makes a second load replace the reasons rather than duplicate
                // them; a missing data array or title throws JSONException.
                mReasonList.clear()
                for (i in 0 until data.length()) {
                    mReasonList.add(data.getJSONObject(i).getString("title"))
                }
                // Only a load the user triggered opens the picker, and only when at least one
                // reason came back.
                if (isShow && mReasonList.isNotEmpty()) showReasonPicker()
            }

            override fun onRequestError(response: String) {
            }

            override fun onRequestFinish() {
                // Runs after both success and error, so a dialog opened for a tapped load is
                // closed here.
                hideLoading()
            }
        })
    }

    private fun onVerificationApply() {
        // The reason is the only required input; the photos and the remark may be empty.
        if (mReason.isEmpty()) {
            showToast("请选择退款原因")
            return
        }
        // Photos go up one by one first; the request is sent once every id is known.
        mImgIds = ""
        showLoading("", false, true)
        onUploadImgAction(0)
    }

    private fun onUploadImgAction(index: Int) {
        val photos = findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos)!!.getData()
        // Reached past the last photo: with 3 photos, indexes 0, 1 and 2 upload and index 3 sends
        // the request.
        if (index >= photos.size) {
            onApplyAction()
            return
        }
        onRequestUploadIMGAction(photos[index], "file", object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val id = JSONObject(response).getJSONObject("data").getString("id")
                // Builds a comma list without a leading comma: ids 11 then 12 give "11,12".
                mImgIds = if (mImgIds.isEmpty()) id else "$mImgIds,$id"
                // Recursing from the success callback keeps the uploads sequential and the ids in
                // grid order.
                onUploadImgAction(index + 1)
            }

            override fun onRequestError(response: String) {
                // A failed upload ends the chain here and the request is not sent; mImgIds keeps
                // the ids gathered so far until the next submit clears it.
                hideLoading()
            }

            // Left empty so the dialog stays open between uploads.
            override fun onRequestFinish() {
            }
        })
    }

    private fun onApplyAction() {
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["order_id"] = getOrderId().toString()
        map["apply_type"] = mApplyType.toString()
        map["reason"] = mReason
        map["refund_price"] = stringToFormat(getPayPrice().toString())
        map["content"] = findViewById<EditText>(R.id.edit_refund_remark)!!.text.toString().trim()
        map["imgarr"] = mImgIds
        // Sent only when re-applying for an existing request; a first request leaves the key out.
        if (getRefundApplyId() != 0) map["buyafter_id"] = getRefundApplyId().toString()
        onRequestAction(HttpUrls.ORDER_REFUND_APPLY_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // 8888 tells the opening screen that the request went through.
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos)!!.addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data))
        }
    }

    override fun onClickAddNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, models: ArrayList<String>?) {
        if (!hasLocationAndContactsPermissions(*permissionsGroups)) {
            // Returns without opening the picker; after granting the permissions, the user has to
            // tap the add cell again.
            EasyPermissions.requestPermissions(this, "请求文件读写权限", 9999, *permissionsGroups)
            return
        }
        val snplPhotos = findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos)!!
        val photoPickerIntent = BGAPhotoPickerActivity.IntentBuilder(this)
                .cameraFileDir(File(BaseSDPath.BASE_ALBUM_IMG_PATH))
                .maxChooseCount(snplPhotos.getMaxItemCount() - snplPhotos.getItemCount())
                .selectedPhotos(null)
                .pauseOnScroll(false)
                .build()
        startActivityForResult(photoPickerIntent, RC_CHOOSE_PHOTO)
    }

    override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
        // Only removes the photo from the grid; nothing has been uploaded yet, because uploads
        // start at submit.
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos)!!.removeItem(position)
    }

    override fun onClickNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
    }

    override fun onNinePhotoItemExchanged(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, fromPosition: Int, toPosition: Int, models: ArrayList<String>?) {
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
