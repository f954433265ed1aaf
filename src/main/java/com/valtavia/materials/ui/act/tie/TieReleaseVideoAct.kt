/*
 * Lets the user compose a video post and publish it or save it as a draft: a title, a category
 * from the brand list carried in the launching intent, one cover image, one video (recorded or
 * chosen from a list) and an optional product. Picker and chooser screens report back through
 * onActivityResult, keyed by the request codes below. Publishing from the toolbar and saving from
 * the back-press dialog both set mReleaseStatus, then call onVerificationRelease. After its checks
 * pass, three requests run in a chain: the cover upload, then the video upload, then the release
 * request that sends the two ids the server returned. The status value decides whether the release
 * is a published post or a draft, and whether the success screen opens.
 */
package com.valtavia.materials.ui.act.tie

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.valtavia.library.utils.dialog.PhotoDialog
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.MediumEditView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.BaseSDPath
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.BrandResp
import com.valtavia.materials.http.resp.ProductResp
import com.valtavia.materials.ui.act.video.VideoAct
import com.valtavia.materials.utils.bga.BGAPhotoPickerActivity
import com.valtavia.materials.utils.bga.BGASortableNinePhotoLayout
import com.valtavia.materials.utils.dialog.TipsDialog
import com.zhaoss.weixinrecorded.activity.VideoRecordedActivity

import java.io.File

import org.json.JSONObject

/**
 *  描述：发布视频贴
 */
class TieReleaseVideoAct : ProAct(), BGASortableNinePhotoLayout.Delegate, PhotoDialog.OnClick {

    /**
     * Request codes tell onActivityResult which launched screen is returning: 1 is the cover photo
     * picker, 2 the cover preview, 3 the product chooser and 4 the video recorder or video list.
     */
    private val RC_CHOOSE_PHOTO = 1

    private val RC_PHOTO_PREVIEW = 2

    private val CHOOSE_PRODUCT_CODE = 3

    private val RC_VIDEO_CODE = 4

    /**
     * Created on the first tap of the cover's add cell and reused afterwards; this activity is its
     * listener, so choices arrive in click().
     */
    var mPhotoDialog: PhotoDialog? = null

    /**
     * Also created lazily and reused, but with its own listener, which launches the video recorder
     * or the video list.
     */
    var mVideoDialog: PhotoDialog? = null

    /**
     * -1 means no category has been picked yet; onVerificationRelease and isSave both check for
     * it.
     */
    var mSelectBrandId = -1

    /**
     * Server id of the uploaded cover; it stays empty until a cover upload returns code 200, and
     * onReleaseAction will not send the release while it is empty.
     */
    var mPosterId = ""

    /**
     * Server id of the uploaded video; set only after a video upload returns code 200.
     */
    var mVideoId = ""

    /**
     * Local path of the chosen video; empty means none, which makes a tap on img_video open the
     * chooser instead of playing the video.
     */
    var mVideoPath = ""

    /**
     * An empty string means no product; onReleaseAction adds product_id only when this is
     * non-empty.
     */
    var mSelectProductId = ""

    // 发布贴子的状态（1：已发布，2：草稿）
    var mReleaseStatus = 1

    override fun getLayoutId(): Int {
        return R.layout.act_tie_release_video
    }

    override fun initData() {}

    /**
     * Starts with the product row hidden and the video area in its empty state: no delete icon, no
     * duration badge and the plus image shown.
     */
    override fun init() {
        setTitle("上传视频")
        setRightTextView("发布")
        setRightTextColor(Color.parseColor("#01C3C5"))
        isInterceptBack(true)
        initBGASortableNinePhotoLayout()

        findViewById<LinearLayout>(R.id.product_layout).visibility = View.GONE

        mVideoPath = ""
        findViewById<ImageView>(R.id.img_video_del).visibility = View.GONE
        findViewById<FrameLayout>(R.id.video_duration).visibility = View.GONE
        findViewById<ImageView>(R.id.img_video).setImageResource(R.mipmap.bga_pp_ic_plus)
    }

    override fun initListener() {
        // Setting status 1 before validation makes a release sent from this button a published
        // post rather than a draft.
        toolbarRightText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //发布
                mReleaseStatus = 1
                onVerificationRelease()
            }
        })

        findViewById<RelativeLayout>(R.id.brand_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The brand list is read from the intent extras on every tap, so the launching
                // intent must carry a serializable "brands" list.
                showBrandDialog(getBrandList())
            }
        })

        findViewById<RelativeLayout>(R.id.choose_product_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A selection comes back under CHOOSE_PRODUCT_CODE with result code 9999.
                onIntentForResult(TieProductAct::class.java, null, CHOOSE_PRODUCT_CODE)
            }
        })

        findViewById<ImageView>(R.id.img_del).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Clearing the id as well as hiding the row keeps product_id out of the release
                // request.
                findViewById<LinearLayout>(R.id.product_layout).visibility = View.GONE
                mSelectProductId = ""
            }
        })

        findViewById<ImageView>(R.id.img_video).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Once a video is chosen, a tap plays it in VideoAct; the chooser appears only
                // while mVideoPath is empty.
                if (mVideoPath.isNotEmpty()) {
                    val bundle = Bundle()
                    bundle.putString("videoUrl", mVideoPath)
                    onIntent(VideoAct::class.java, bundle)
                } else {
                    if (mVideoDialog == null) {
                        mVideoDialog = PhotoDialog(getContext(), object : PhotoDialog.OnClick {
                            override fun click(v: View) {
                                // Both choices use RC_VIDEO_CODE, and onActivityResult accepts
                                // either of them only when it returns result code 7777 with a
                                // "videoPath" extra.
                                if (v.id == R.id.text_camera) {
                                    onIntentForResult(VideoRecordedActivity::class.java, null, RC_VIDEO_CODE)
                                } else {
                                    onIntentForResult(TieVideoListAct::class.java, null, RC_VIDEO_CODE)
                                }
                                mVideoDialog!!.dismiss()
                            }
                        })
                        mVideoDialog!!.setCanceledOnTouchOutside(true)
                    }
                    // The dialog reuses PhotoDialog's two buttons, and their labels are rewritten
                    // for recording and choosing a video each time it is shown.
                    mVideoDialog!!.show()
                    mVideoDialog!!.findViewById<TextView>(R.id.text_camera).text = "拍摄"
                    mVideoDialog!!.findViewById<TextView>(R.id.text_photo).text = "选择视频"
                }
            }
        })

        findViewById<ImageView>(R.id.img_video_del).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Returns the video area to the same empty state that init sets; the ids from
                // earlier uploads stay as they are.
                if (mVideoPath.isEmpty()) return
                mVideoPath = ""
                findViewById<FrameLayout>(R.id.video_duration).visibility = View.GONE
                findViewById<ImageView>(R.id.img_video_del).visibility = View.GONE
                findViewById<ImageView>(R.id.img_video).setImageResource(R.mipmap.bga_pp_ic_plus)
            }
        })
    }

    /**
     * isSave is true only when all four required inputs are present. Without them the screen
     * closes at once; with them the user chooses between saving a draft (status 2, then the same
     * validation and upload chain) and leaving without saving.
     */
    override fun onBackAction() {
        if (!isSave()) {
            finish()
            return
        }
        val dialog = TipsDialog(getContext(), object : TipsDialog.OnClick {
            override fun click(v: View) {
                if (v.id == R.id.tv_confirm) {
                    //保存草稿
                    mReleaseStatus = 2
                    onVerificationRelease()
                } else {
                    finish()
                }
            }
        })
        dialog.show()
        dialog.setTipsTitle("温馨提示")
        dialog.setTips("是否保存草稿")
        dialog.setCancelText("不保存")
        dialog.setConfirmText("保存")
    }

    /**
     * 初始化九宫格控件
     */
    private fun initBGASortableNinePhotoLayout() {
        // A limit of one item keeps the cover to a single image. With editing and the plus cell
        // enabled, an add cell appears while the layout is empty, and the delegate sends taps to
        // the onClick callbacks below.
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setMaxItemCount(1)
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setEditable(true)
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setPlusEnable(true)
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setSortable(true)
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setDelegate(this)
    }

    /**
     * 品牌分类列表
     */
    private fun getBrandList(): ArrayList<BrandResp> {
        return intent.extras!!.getSerializable("brands") as ArrayList<BrandResp>
    }

    /**
     * 标题
     */
    private fun getEditTieTitle(): String {
        return findViewById<MediumEditView>(R.id.edit_tie_title).text.toString().trim()
    }

    /**
     * 选择分类
     */
    private fun showBrandDialog(brandList: List<BrandResp>?) {
        // A null or empty list shows a toast and opens no picker.
        if (brandList == null || brandList.size == 0) {
            showToast("分类有误")
            return
        }
        val optionsPickerView = OptionsPickerBuilder(getContext(), object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                if (brandList.size > 0) {
                    // options1 indexes the same list passed to setPicker, so it picks out the
                    // chosen BrandResp.
                    mSelectBrandId = brandList[options1].id
                    findViewById<MediumTextView>(R.id.text_brand)
                        .text = brandList[options1].title
                }
            }
        })
            .setTitleText("")
            .setSubmitColor(resources.getColor(R.color.theme_color))
            .setCancelColor(resources.getColor(R.color.edit_hint))
            .setDividerColor(resources.getColor(R.color.line))
            .setTextColorCenter(resources.getColor(R.color.theme_color))
            .setContentTextSize(20)
            .build<BrandResp>()
        optionsPickerView.setPicker(brandList)
        optionsPickerView.show()
    }

    /**
     * The chosen photo source arrives in click(), because this activity was passed as the dialog's
     * listener.
     */
    override fun onClickAddNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout,
        view: View,
        position: Int,
        models: ArrayList<String>) {
        if (mPhotoDialog == null) {
            mPhotoDialog = PhotoDialog(getContext(), this)
            mPhotoDialog!!.setCanceledOnTouchOutside(true)
        }
        mPhotoDialog!!.show()
    }

    override fun onClickDeleteNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout,
        view: View,
        position: Int,
        model: String,
        models: ArrayList<String>) {
        // Removing the only cover brings the add cell back, and validation then stops at the cover
        // check.
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).removeItem(position)
    }

    override fun onClickNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout,
        view: View,
        position: Int,
        model: String,
        models: ArrayList<String>) {
        // The current list is passed both as the preview set and as the selected set; whatever
        // comes back replaces the layout's data under RC_PHOTO_PREVIEW.
        startActivityForResult(
            BGAPhotoPickerPreviewActivity.IntentBuilder(this)
            .previewPhotos(models)
            .selectedPhotos(models)
            .maxChooseCount(findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).maxItemCount)
            .currentPosition(position)
            .isFromTakePhoto(false)
            .build(), RC_PHOTO_PREVIEW)
    }

    override fun onNinePhotoItemExchanged(sortableNinePhotoLayout: BGASortableNinePhotoLayout, fromPosition: Int, toPosition: Int, models: java.util.ArrayList<String>) {
        HHLog.w("图片顺序发生变化")
    }

    override fun click(v: View?) {
        // Both branches allow at most maxItemCount minus itemCount photos, e.g. 1 - 0 = 1 while
        // the layout is empty. They differ only in the builder context and takePhotoAction(true)
        // on the camera branch.
        if (v!!.id == R.id.text_camera) {
            mPhotoDialog!!.dismiss()
            val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            startActivityForResult(
                BGAPhotoPickerActivity.IntentBuilder(getContext())
                .cameraFileDir(takePhotoDir)
                .maxChooseCount(findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).maxItemCount-
                        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount)
                .selectedPhotos(null)
                .pauseOnScroll(false)
                .takePhotoAction(true)
                .build(), RC_CHOOSE_PHOTO)
        } else if (v.id == R.id.text_photo) {
            mPhotoDialog!!.dismiss()
            val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            startActivityForResult(
                BGAPhotoPickerActivity.IntentBuilder(this)
                .cameraFileDir(takePhotoDir)
                .maxChooseCount(findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).maxItemCount-
                        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount)
                .selectedPhotos(null)
                .pauseOnScroll(false)
                .build(), RC_CHOOSE_PHOTO)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Picked photos are appended only on RESULT_OK, while a preview result replaces the data
        // whatever its result code.
        if (resultCode == RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data))
        } else if (requestCode == RC_PHOTO_PREVIEW) {
            findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).data = BGAPhotoPickerPreviewActivity.getSelectedPhotos(data)
        } else if (requestCode == CHOOSE_PRODUCT_CODE) {
            // The product chooser reports a selection with result code 9999 and a serializable
            // "selectProduct" extra.
            if (resultCode == 9999) {
                val selectProduct = data!!.extras!!.getSerializable("selectProduct") as ProductResp
                if ( selectProduct != null) {
                    findViewById<LinearLayout>(R.id.product_layout).visibility = View.VISIBLE
                    mSelectProductId = selectProduct.id.toString()
                    ImageUtil.getInstance().loadImage(
                        mContext,
                        findViewById<ImageView>(R.id.img_product_icon),
                        selectProduct.imgurl
                    )
                    findViewById<MediumTextView>(R.id.text_product_title).text = selectProduct.title
                    findViewById<MediumTextView>(R.id.text_product_price).text =
                        "￥"+selectProduct.stringToFormat(selectProduct.new_price.toString())
                }
            }
        } else if (requestCode == RC_VIDEO_CODE) {
            // 7777 is the result code this screen accepts from either the recorder or the video
            // list.
            if (resultCode == 7777) {
                mVideoPath = data!!.extras!!.getString("videoPath", "")
                if (mVideoPath.isNotEmpty()) {
                    findViewById<ImageView>(R.id.img_video_del).visibility = View.VISIBLE
                    val bitmap = getVideoThumb(mVideoPath)
                    findViewById<ImageView>(R.id.img_video).setImageBitmap(bitmap)

                    // The player is prepared synchronously only to read the duration and is
                    // released right after.
                    val mediaPlayer = MediaPlayer()
                    mediaPlayer.setDataSource(mVideoPath)
                    mediaPlayer.prepare()
                    // 获取视频时长，单位为毫秒
                    val totalDuration = mediaPlayer.duration
                    mediaPlayer.release()

                    // Integer division truncates to whole seconds, e.g. 8500 ms gives 8 and
                    // "00:08", 42000 ms gives "00:42", and any length of 60 s or more is shown as
                    // "01:00".
                    val duration = totalDuration / 1000
                    val videoTime = if (duration < 10) {
                        "00:0$duration"
                    } else if (duration in 10..59) {
                        "00:$duration"
                    } else {
                        "01:00"
                    }

                    findViewById<FrameLayout>(R.id.video_duration).visibility = View.VISIBLE
                    findViewById<MediumTextView>(R.id.text_duration).text = videoTime
                    HHLog.w("视频地址：$mVideoPath，视频时长：$totalDuration")
                }
            }
        }

    }

    //获取缩略图
    fun getVideoThumb(path: String?): Bitmap? {
        // The thumbnail comes from a frame that MediaMetadataRetriever extracts from the file; the
        // method can return null if no frame can be extracted.
        val media = MediaMetadataRetriever()
        media.setDataSource(path)
        return media.frameAtTime
    }

    /**
     * The checks run in order (title, category, cover, video), and the first failure shows its
     * toast and stops; isSave checks the same four things without toasts. Only item 0 is uploaded,
     * since the layout holds at most one.
     */
    private fun onVerificationRelease() {
        if (getEditTieTitle().isEmpty()) {
            showToast("请输入标题")
            return
        }
        if (mSelectBrandId == -1) {
            showToast("请选择分类")
            return
        }
        if (findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount == 0) {
            showToast("请上传封面图片")
            return
        }
        if (mVideoPath.isEmpty()) {
            showToast("请上传视频")
            return
        }
        onUploadIMGAction(findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).data[0])
    }

    /**
     * 上传封面请求
     */
    private fun onUploadIMGAction(filePath: String) {
        HHLog.w("上传封面：>>>$filePath")
        // This loading indicator is hidden in this callback only when the cover upload fails.
        // Otherwise hideLoading runs in the video upload's onRequestFinish, so one indicator spans
        // both uploads.
        showLoading("", false, true)
        onRequestUploadIMGAction(filePath, "file", object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                val jsonObject = JSONObject(response)
                // The chain goes on only when the body's code is 200; data.id becomes mPosterId
                // and the video upload starts.
                if (jsonObject.getInt("code") == 200) {
                    mPosterId = jsonObject.getJSONObject("data").getString("id")
                    onUploadFileAction(mVideoPath)
                }
            }

            override fun onRequestError(response: String?) {
                hideLoading()
            }

            override fun onRequestFinish() {}
        })
    }

    /**
     * 上传视频请求
     */
    private fun onUploadFileAction(filePath: String) {
        HHLog.w("上传视频：>>>$filePath")
        // This callback's onRequestFinish hides the loading indicator that onUploadIMGAction
        // showed.
        onRequestUploadFileAction(filePath, "file", object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                val jsonObject = JSONObject(response)
                // The video's data.id must be stored before onReleaseAction runs, because that
                // method checks it.
                if (jsonObject.getInt("code") == 200) {
                    mVideoId = jsonObject.getJSONObject("data").getString("id")
                    onReleaseAction()
                }
            }

            override fun onRequestError(response: String?) {}

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * 发布
     */
    private fun onReleaseAction() {
        // Both server ids must be present before the release is sent; an empty one shows a toast
        // and stops.
        if (mPosterId.isEmpty()) {
            showToast("请上传封面")
            return
        }
        if (mVideoId.isEmpty()) {
            showToast("请上传视频")
            return
        }
        // This indicator is hidden by onRequestFinish in the callback below.
        showLoading("")
        val paramsMap = HashMap<String, String>()
        paramsMap["uid"] = getUId().toString()
        paramsMap["token"] = getToken()
        paramsMap["title"] = getEditTieTitle()
        paramsMap["invitation_type"] = "2"
        paramsMap["category_id"] = mSelectBrandId.toString()//分类id
        // 1 publishes the post and 2 stores it as a draft, depending on which path set
        // mReleaseStatus.
        paramsMap["status"] = mReleaseStatus.toString()
        paramsMap["icon"] = mPosterId //封面图
        paramsMap["video"] = mVideoId //视频
        if (mSelectProductId.isNotEmpty()) paramsMap["product_id"] = mSelectProductId
        onRequestAction(HttpUrls.TIE_RELEASE_URL, HttpUrls.getRequestBody(paramsMap),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, response: String?) {
                    showToast(msg)
                    val jsonData = JSONObject(response).optJSONObject("data")
                    val tieId = jsonData.optInt("id")
                    val mobile = jsonData.optString("mobile")
                    // Only a published post opens TieReleaseSuccessAct, passing the returned id
                    // and mobile; a draft simply closes.
                    if (mReleaseStatus == 1) {
                        val bundle = Bundle()
                        bundle.putInt("tieId", tieId)
                        bundle.putString("mobile", mobile)
                        onIntent(TieReleaseSuccessAct::class.java, bundle)
                    }
                    // In both cases this screen closes half a second after a successful release.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            finish()
                        }
                    }, 500)
                }

                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestError(response: String?) {}
            })
    }

    /**
     * Returns true only when title, category, cover and video are all present; onBackAction uses
     * it to decide whether to offer saving a draft.
     */
    fun isSave(): Boolean {
        if (getEditTieTitle().isEmpty()) {
            return false
        }
        if (mSelectBrandId == -1) {
            return false
        }
        if (findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount == 0) {
            return false
        }
        if (mVideoPath.isEmpty()) {
            return false
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }

}
