/*
 * Lets the user compose an image post with a title, a category picked from a list passed in the
 * launching intent, up to nine sortable images and an optional product. Publishing from the
 * toolbar and saving a draft from the back dialog both set mReleaseStatus and then run the same
 * validation. Validation uploads the grid's images one at a time in grid order, and each
 * successful response starts the next upload. After the last image, the collected ids go into the
 * post request: the first image's id is the icon and all of them are joined with commas. mIndex,
 * mSelectImgIds and mPosterId are shared by this upload chain and are reset at the start of each
 * validation.
 */
package com.valtavia.materials.ui.act.tie

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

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
import com.valtavia.materials.utils.bga.BGAPhotoPickerActivity
import com.valtavia.materials.utils.bga.BGASortableNinePhotoLayout
import com.valtavia.materials.utils.dialog.TipsDialog

import java.io.File

import org.json.JSONObject

/**
 * Receives the grid's add, delete, click and reorder callbacks as its Delegate, and the camera or
 * gallery choice as the PhotoDialog click listener.
 */
class TieReleaseImageAct : ProAct(), BGASortableNinePhotoLayout.Delegate, PhotoDialog.OnClick {
    /**
     * Position of the image now being uploaded; the upload callback increments it before starting
     * the next upload.
     */
    private var mIndex: Int = 0
    private val RC_CHOOSE_PHOTO = 1
    private val RC_PHOTO_PREVIEW = 2
    private val CHOOSE_PRODUCT_CODE = 3
    var mPhotoDialog: PhotoDialog? = null
    /**
     * Id of the chosen category; -1 means none is chosen yet, and both validation and isSave check
     * for it.
     */
    var mSelectBrandId: Int = -1
    /**
     * Server id of the first uploaded image, which is sent as the post's icon.
     */
    var mPosterId: String = ""
    /**
     * Comma-separated ids of the uploaded images; a trailing comma is kept while uploading and
     * removed once the chain ends.
     */
    var mSelectImgIds: String = ""
    /**
     * Id of the linked product as a string; an empty value means no product, so product_id is left
     * out of the request.
     */
    var mSelectProductId: String = ""
    var mReleaseStatus: Int = 1 //1正式，2.草稿

    override fun getLayoutId(): Int {
        return R.layout.act_tie_release_image
    }

    override fun init() {
        setTitle("分享图集")
        setRightTextView("发布")
        setRightTextColor(Color.parseColor("#01C3C5"))
        // Paired with the onBackAction override below, which asks whether to save a draft instead
        // of just closing.
        isInterceptBack(true)
        initBGASortableNinePhotoLayout()
        // The product card stays hidden until a product comes back from TieProductAct.
        findViewById<LinearLayout>(R.id.product_layout).visibility = View.GONE
    }

    override fun initListener() {
        toolbarRightText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The toolbar action always publishes; the back dialog is the only place that sets
                // draft status 2.
                mReleaseStatus = 1
                onVerificationRelease()
            }
        })

        findViewById<RelativeLayout>(R.id.brand_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showBrandDialog(getBrandList())
            }
        })

        findViewById<RelativeLayout>(R.id.choose_product_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onIntentForResult(TieProductAct::class.java, null, CHOOSE_PRODUCT_CODE)
            }
        })

        findViewById<ImageView>(R.id.img_del).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Removing the product hides its card and clears the id, so the next request omits
                // product_id.
                findViewById<LinearLayout>(R.id.product_layout).visibility = View.GONE
                mSelectProductId = ""
            }
        })
    }

    override fun onBackAction() {
        // Only a form that would pass validation is offered as a draft; an incomplete form closes
        // without asking.
        if (!isSave()) {
            finish()
            return
        }
        val dialog = TipsDialog(getContext(), object : TipsDialog.OnClick {
            override fun click(v: View) {
                if (v.id == R.id.tv_confirm) {
                    // Saving a draft uses the same validation and upload path as publishing, only
                    // with status 2.
                    mReleaseStatus = 2
                    onVerificationRelease()
                } else
                    finish()
            }
        })
        dialog.show()
        dialog.setTipsTitle("温馨提示")
        dialog.setTips("是否保存草稿")
        dialog.setCancelText("不保存")
        dialog.setConfirmText("保存")
    }

    /**
     * 初始化
     */
    private fun initBGASortableNinePhotoLayout() {
        // The limit of 9 set here must match the "/9" shown in the image counter text elsewhere in
        // this class.
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setMaxItemCount(9)
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setEditable(true)
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setPlusEnable(true)
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setSortable(true)
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setDelegate(this)
    }

    private fun getBrandList(): java.util.ArrayList<BrandResp> {
        // The category list comes from the "brands" extra; with no extras at all, the !! throws.
        return getIntent().extras!!.getSerializable("brands") as java.util.ArrayList<BrandResp>
    }

    private fun getEditTieTitle(): String {
        return findViewById<MediumEditView>(R.id.edit_tie_title).getText().toString().trim()
    }

    private fun showBrandDialog(list: List<BrandResp>?) {
        if (list == null || list.size == 0) {
            showToast("分类有误")
            return
        }
        val pvOptions = OptionsPickerBuilder(getContext(), object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                //返回的分别是三个级别的选中位置
                if (list.size > 0) {
                    // options1 is the selected row, and it indexes the same list given to
                    // setPicker, so the id and the title shown stay in step.
                    mSelectBrandId = list[options1].id
                    findViewById<MediumTextView>(R.id.text_brand).setText(list[options1].title)
                }
            }
        }).setTitleText("").setSubmitColor(resources.getColor(R.color.theme_color))
            .setCancelColor(resources.getColor(R.color.edit_hint))
            .setDividerColor(resources.getColor(R.color.line))
            .setTextColorCenter(resources.getColor(R.color.theme_color))//设置选中项文字颜色
            .setContentTextSize(20).build<BrandResp>()
        pvOptions.setPicker(list)
        pvOptions.show()
    }

    override fun onClickAddNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout,
        view: View,
        position: Int,
        models: java.util.ArrayList<String>
    ) {
        // The dialog is built on first use and reused after that; its camera and gallery buttons
        // come back through click().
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
        models: java.util.ArrayList<String>
    ) {
        // The counter is rebuilt from the grid after removal, e.g. 5 images minus one shows
        // "上传图片(4/9)".
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).removeItem(position)
        findViewById<MediumTextView>(R.id.img_count).setText("上传图片(${findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).getItemCount()}/9)")
    }

    override fun onClickNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout,
        view: View,
        position: Int,
        model: String,
        models: java.util.ArrayList<String>
    ) {
        // Preview opens with every grid photo selected; whatever the user leaves selected replaces
        // the grid in onActivityResult.
        startActivityForResult(
            BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(models)
                .selectedPhotos(models)
                .maxChooseCount(findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).getMaxItemCount()).currentPosition(position).isFromTakePhoto(false)
                .build(),
            RC_PHOTO_PREVIEW
        )
    }

    override fun onNinePhotoItemExchanged(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout,
        fromPosition: Int,
        toPosition: Int,
        models: java.util.ArrayList<String>
    ) {
        HHLog.w("图片顺序发生变化")
    }

    /**
     * Both buttons close the dialog, then open the picker with room only for the free slots, e.g.
     * 4 images in the grid allow at most 9 - 4 = 5 more.
     */
    override fun click(v: View) {
        if (v.id == R.id.text_camera) {
            mPhotoDialog!!.dismiss()
            val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            // Camera branch: takePhotoAction(true) is set here and not in the gallery branch
            // below.
            startActivityForResult(
                BGAPhotoPickerActivity.IntentBuilder(getContext())
                    .cameraFileDir(takePhotoDir) // 拍照后照片的存放目录
                    .maxChooseCount(findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).getMaxItemCount() - findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).getItemCount()) // 图片选择张数的最大值
                    .selectedPhotos(null) // 当前已选中的图片路径集合
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .takePhotoAction(true)
                    .build(), RC_CHOOSE_PHOTO
            )
        } else if (v.id == R.id.text_photo) {
            mPhotoDialog!!.dismiss()
            val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            startActivityForResult(
                BGAPhotoPickerActivity.IntentBuilder(this)
                    .cameraFileDir(takePhotoDir) // 拍照后照片的存放目录
                    .maxChooseCount(findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).getMaxItemCount() - findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).getItemCount()) // 图片选择张数的最大值
                    .selectedPhotos(null) // 当前已选中的图片路径集合
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .build(), RC_CHOOSE_PHOTO
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Picked photos are appended to the ones already in the grid, then the counter is
        // refreshed.
        if (resultCode == Activity.RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).addMoreData(
                BGAPhotoPickerActivity.getSelectedPhotos(
                    data
                )
            )
            findViewById<MediumTextView>(R.id.img_count).setText("上传图片(${findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).getItemCount()}/9)")
        } else if (requestCode == RC_PHOTO_PREVIEW) {
            findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setData(
                BGAPhotoPickerPreviewActivity.getSelectedPhotos(
                    data
                )
            )
            findViewById<MediumTextView>(R.id.img_count).setText("上传图片(${findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).getItemCount()}/9)")
        } else if (requestCode == CHOOSE_PRODUCT_CODE && resultCode == 9999) {
            val productResp = data!!.extras!!.getSerializable("selectProduct") as ProductResp
            if (productResp != null) {
                findViewById<LinearLayout>(R.id.product_layout).visibility = View.VISIBLE
                mSelectProductId = productResp.id.toString()
                ImageUtil.getInstance().loadImage(mContext, findViewById<ImageView>(R.id.img_product_icon), productResp.imgurl)
                findViewById<MediumTextView>(R.id.text_product_title).setText(productResp.title)
                // The new price goes through the product's own stringToFormat, with a currency
                // sign in front.
                findViewById<MediumTextView>(R.id.text_product_price).text = "￥" + productResp.stringToFormat(productResp.new_price.toString())
            }
        }
    }

    /**********************************网络数据**************************/

    /**
     * 校验
     */
    private fun onVerificationRelease() {
        // Checks run in order (title, category, at least one image), and only the first failure is
        // shown.
        if (getEditTieTitle().length == 0) {
            showToast("请输入标题")
            return
        }
        if (mSelectBrandId == -1) {
            showToast("请选择分类")
            return
        }
        if (findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).getItemCount() == 0) {
            showToast("最少上传一张图片")
            return
        }

        // Each publish uploads the grid's images from the first again, so the ids sent follow the
        // grid as it is now; each successful upload advances mIndex.
        mIndex = 0
        mSelectImgIds = ""
        onUploadImgAction(mIndex)
    }

    private fun onUploadImgAction(index: Int) {
        // Once the index passes the last image, every upload has succeeded, so the request can be
        // built.
        if (index >= findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).getData().size) {
            // Drops the trailing comma, e.g. ids 11 and 12 collect as "11,12," and are sent as
            // "11,12".
            mSelectImgIds = mSelectImgIds.substring(0, mSelectImgIds.length - 1)
            HHLog.w("传完了：" + mSelectImgIds)

            onReleaseAction()
            return
        }
        val filePath = findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).getData().get(index)
        HHLog.w("上传图片：" + index + ">>>" + filePath)
        showLoading("", false, true)
        onRequestUploadIMGAction(filePath, "file", object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val obj = JSONObject(response)
                if (obj.getInt("code") == 200) {
                    // The first image's id becomes the icon, so reordering the grid before
                    // publishing changes which image is the poster.
                    if (mIndex == 0)
                        mPosterId = obj.getJSONObject("data").getString("id")
                    mSelectImgIds += obj.getJSONObject("data").getString("id") + ","
                    // Advances the shared mIndex, then passes its new value, which chains to the
                    // next image.
                    onUploadImgAction(++mIndex)
                }
            }

            override fun onRequestError(response: String) {
                hideLoading()
            }

            override fun onRequestFinish() {

            }
        })
    }

    private fun onReleaseAction() {
        // The request needs an icon id; mPosterId is empty until the first upload of a validation
        // run succeeds.
        if (mPosterId.length == 0) {
            showToast("请最少上传一张图片")
            return
        }

        this.showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = this.getUId().toString()
        map["token"] = this.getToken()
        map["title"] = this.getEditTieTitle()
        map["invitation_type"] = "1"
        map["category_id"] = this.mSelectBrandId.toString()
        map["status"] = mReleaseStatus.toString()
        // The icon id is also the first entry in imgarr, because both come from the upload at
        // index 0.
        map["icon"] = mPosterId
        if (mSelectProductId.length != 0)
            map["product_id"] = mSelectProductId
        if (mSelectImgIds.length != 0)
            map["imgarr"] = mSelectImgIds

        onRequestAction(HttpUrls.TIE_RELEASE_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                val data = JSONObject(response).optJSONObject("data")
                val tieId = data.optInt("id")
                val mobile = data.optString("mobile")
                // Only a published post opens the success screen, passing the new id and the
                // mobile value from the response; a draft just closes.
                if (mReleaseStatus == 1) {
                    val bundle = Bundle()
                    bundle.putInt("tieId", tieId)
                    bundle.putString("mobile", mobile)
                    onIntent(TieReleaseSuccessAct::class.java, bundle)
                }

                // The screen closes half a second later for both statuses, after the toast and any
                // success screen have been started.
                Handler().postDelayed(Runnable {
                    finish()
                }, 500)
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }

        })
    }

    /**
     * Applies the same three conditions as onVerificationRelease, but without toasts; onBackAction
     * uses it to decide whether to ask about a draft.
     */
    fun isSave(): Boolean {
        if (getEditTieTitle().length == 0)
            return false
        if (mSelectBrandId == -1)
            return false
        if (findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).getItemCount() == 0)
            return false
        return true
    }

    override fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending requests, so a late upload or release callback does not run after the
        // screen is destroyed.
        this.onCancelRequest()
    }
}
