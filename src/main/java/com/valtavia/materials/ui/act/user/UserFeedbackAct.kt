/*
 * Builds the feedback form and runs the submission as a chain of requests. initData fetches the
 * feedback types and turns each into a tappable tag in type_layout; tapping a tag stores its id.
 * The submit button validates, then calls onUploadImgAction(0). Each successful upload calls
 * onUploadImgAction for the next index, and the last step calls onSubmitAction. One loading
 * indicator spans the whole chain and is hidden either by the final request or by a failed upload.
 */
package com.valtavia.materials.ui.act.user

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.valtavia.materials.R
import com.valtavia.materials.base.BaseSDPath
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.utils.bga.BGAPhotoPickerActivity
import com.valtavia.materials.utils.bga.BGASortableNinePhotoLayout
import org.json.JSONObject
import java.io.File

/**
 * 意见反馈: a type from USER_FRRDBACK_TYPE_URL, the text and up to 3 photos, sent with USER_FRRDBACK_URL.
 * Photos are uploaded one by one first; their ids go as "imgarr" ("12,15").
 */
class UserFeedbackAct : ProAct(), BGASortableNinePhotoLayout.Delegate {

    /**
     * Request code for the photo picker; onActivityResult adds photos only when this code comes
     * back with RESULT_OK.
     */
    private val RC_CHOOSE_PHOTO = 9999
    /**
     * Empty until a type tag is tapped; submit refuses to start while it is empty.
     */
    private var mTypeId = ""
    /**
     * Reset to "" before every submit, so a retry after a failed upload does not keep ids from the
     * earlier attempt.
     */
    private var mImgIds = ""

    override fun getLayoutId(): Int {
        return R.layout.act_user_feedback
    }

    override fun init() {
        setTitle("意见反馈")
        setRightTextView("我的反馈")
        val photos = findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos)
        // onClickAddNinePhotoItem asks the picker only for the remaining slots, so the layout
        // cannot pass three.
        photos.setMaxItemCount(3)
        photos.setEditable(true)
        photos.setPlusEnable(true)
        photos.setDelegate(this)
    }

    override fun initListener() {
        toolbarRightText.setOnClickListener { onIntent(UserFeedbackListAct::class.java) }
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // Checks the type first, then the text; photos are optional.
            when {
                mTypeId.isEmpty() -> showToast("请选择反馈类型")
                getContentText().isEmpty() -> showToast("请输入反馈内容")
                else -> {
                    mImgIds = ""
                    // Shown once here; onUploadImgAction and onSubmitAction do not show it again,
                    // so it lasts until the chain ends.
                    showLoading("", false, false)
                    // With no photos, index 0 is already past the end, so this goes straight to
                    // onSubmitAction.
                    onUploadImgAction(0)
                }
            }
        }
    }

    override fun initData() {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        onRequestAction(HttpUrls.USER_FRRDBACK_TYPE_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // If "data" is missing the tag list stays empty; onRequestFinish still hides the
                // loading.
                val list = JSONObject(response).optJSONArray("data") ?: return
                val layout = findViewById<FlexboxLayout>(R.id.type_layout)
                for (i in 0 until list.length()) {
                    val obj = list.getJSONObject(i)
                    val item = TextView(getContext())
                    item.text = obj.optString("title")
                    item.setPadding(30, 12, 30, 12)
                    item.setBackgroundResource(R.drawable.base_radius_frame_dcdcdc_5)
                    // obj and item are captured per iteration, so each tag keeps its own id.
                    item.setOnClickListener {
                        mTypeId = obj.optString("id")
                        // Every tag is reset to the frame background before the tapped one is
                        // filled. For example, tapping A then B clears A, so only one tag looks
                        // selected.
                        for (c in 0 until layout.childCount) layout.getChildAt(c).setBackgroundResource(R.drawable.base_radius_frame_dcdcdc_5)
                        item.setBackgroundResource(R.drawable.base_radius_fill_dae7ff_5)
                    }
                    val params = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT)
                    // The right and bottom margins of 20 px space out tags as they wrap.
                    params.setMargins(0, 0, 20, 20)
                    layout.addView(item, params)
                }
            }
            override fun onRequestError(response: String) {}
            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    private fun getContentText(): String {
        // Trimmed, so text made only of whitespace counts as empty and is refused.
        return findViewById<EditText>(R.id.edit_content).text.toString().trim()
    }

    /**
     * Uploads the photo at index, then the next one; after the last it sends the feedback.
     */
    private fun onUploadImgAction(index: Int) {
        // Re-read from the photo layout at each step; the order of the layout is the upload order.
        val paths = findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).getData()
        if (index >= paths.size) {
            onSubmitAction()
            return
        }
        onRequestUploadIMGAction(paths[index], "file", object : IRequestCallback {
            // Records whether this step succeeded, so onRequestFinish can tell a failure from a
            // step that has already handed over to the next one.
            var uploaded = false
            override fun onRequestSuccess(msg: String, response: String) {
                uploaded = true
                // Requires data.id in the response; getJSONObject and getString throw if either is
                // missing.
                val id = JSONObject(response).getJSONObject("data").getString("id")
                // The first id is added bare and each later one with a leading comma, so there is
                // no separator at either end.
                mImgIds += if (mImgIds.isEmpty()) id else ",$id"
                // The next upload starts only from this success callback, so uploads run one at a
                // time and in order.
                onUploadImgAction(index + 1)
            }
            override fun onRequestError(response: String) {}
            override fun onRequestFinish() {
                // A refused upload only shows its message, so the chain stops here.
                if (!uploaded) hideLoading()
            }
        })
    }

    private fun onSubmitAction() {
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["type_id"] = mTypeId
        map["content"] = getContentText()
        // With no photos, imgarr is left out entirely rather than sent empty.
        if (mImgIds.isNotEmpty()) map["imgarr"] = mImgIds
        onRequestAction(HttpUrls.USER_FRRDBACK_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // The activity closes 1000 ms later, while the server's message is on screen.
                Handler().postDelayed({ finish() }, 1000)
            }
            override fun onRequestError(response: String) {}
            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    override fun onClickAddNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout, view: View, position: Int, models: ArrayList<String>) {
        // Asks only for the free slots. For example, 3 − 1 photo already added = 2.
        startActivityForResult(BGAPhotoPickerActivity.IntentBuilder(this)
            .cameraFileDir(File(BaseSDPath.BASE_ALBUM_IMG_PATH))
            .maxChooseCount(sortableNinePhotoLayout.getMaxItemCount() - sortableNinePhotoLayout.getItemCount())
            .selectedPhotos(null)
            .pauseOnScroll(false)
            .build(), RC_CHOOSE_PHOTO)
    }

    override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout, view: View, position: Int, model: String, models: ArrayList<String>) {
        // Removes the photo from the layout only; nothing is uploaded until submit.
        sortableNinePhotoLayout.removeItem(position)
    }

    override fun onClickNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout, view: View, position: Int, model: String, models: ArrayList<String>) {
    }

    override fun onNinePhotoItemExchanged(sortableNinePhotoLayout: BGASortableNinePhotoLayout, fromPosition: Int, toPosition: Int, models: ArrayList<String>) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            // Appends the returned paths after the photos already in the layout.
            findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
