/*
 * Shows the current user's company-qualification application and its review result. initData shows
 * a loader and posts uid and token to the company-info URL. On success, the response's "data"
 * object goes to setApplyInfo. That method colours the status banner by review status, fills in
 * the company name and loads the licence image. The image's URL is kept in mLicenseUrl, so tapping
 * the licence previews whatever setApplyInfo last stored. The reset button, shown only after a
 * failed review, sends the user back to UserAct to apply again.
 */
package com.valtavia.materials.ui.act.user

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.base.BaseSDPath
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls

import java.io.File

import kotlinx.android.synthetic.main.act_apply_company_result.*

import org.json.JSONObject

/**
 * 申请公司资质-显示申请资料资料
 */
class ApplyCompanyResultAct : ProAct() {
    override fun getLayoutId() = R.layout.act_apply_company_result

    override fun init() {
        setTitle("申请成为公司")
    }

    override fun initListener() {
        // Before setApplyInfo runs, mLicenseUrl is still the empty string, so the preview has no
        // real image to show.
        img_license.setOnClickListener {
            val photoPreviewIntent = BGAPhotoPreviewActivity.IntentBuilder(this)
                .saveImgDir(File(BaseSDPath.BASE_ALBUM_IMG_PATH))
                .previewPhoto(mLicenseUrl).build()
            startActivity(photoPreviewIntent)
        }
        btn_reset.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("showType", 11)
            onIntent(UserAct::class.java, bundle)
            // Finishes one second after launching UserAct, so that this screen is not left on the
            // back stack.
            Handler().postDelayed({ finish() }, 1000)
        }
    }

    override fun initData() {
        showLoading("")
        onLoadApplyInfoAction()
    }

    private fun setApplyInfo(obj: JSONObject) {
        // A status other than 1, 2 or 3 skips every branch and leaves the banner, icon, text and
        // button as the layout defines them. The name and licence below are still filled in.
        when (obj.optInt("status")) {
            //1:审核通过 2:审核中 3:审核失败
            1 -> {
                status_layout.setBackgroundColor(Color.parseColor("#3BC468"))
                img_apply_status.setImageResource(R.mipmap.pic_member_apply_company_status_success)
                text_apply_status.text = "审核已通过，感谢您的支持，以下是您的公司信息"
                btn_reset.visibility = View.GONE
            }
            2 -> {
                status_layout.setBackgroundColor(Color.parseColor("#5C8FED"))
                img_apply_status.setImageResource(R.mipmap.pic_member_apply_company_status_wait)
                text_apply_status.text = "资料提交成功，正在审核，请耐心等待.."
                btn_reset.visibility = View.GONE
            }
            3 -> {
                status_layout.setBackgroundColor(Color.parseColor("#F05858"))
                img_apply_status.setImageResource(R.mipmap.pic_member_apply_company_status_fail)
                // optString gives an empty string when "content" is absent, so the text then ends
                // right after the colon.
                text_apply_status.text = "审核未通过：${obj.optString("content")}"
                btn_reset.visibility = View.VISIBLE
            }
        }
        text_company_title.text = obj.optString("name")
        mLicenseUrl = obj.optString("img")
        ImageUtil.getInstance().loadImage(context, img_license, mLicenseUrl)
    }

    /**
     * Written by setApplyInfo and read by the licence click listener.
     */
    var mLicenseUrl: String = ""


    private fun onLoadApplyInfoAction() {
        val data = HashMap<String, String>()
        data["uid"] = getUId().toString()
        data["token"] = getToken()
        onRequestAction(HttpUrls.USER_COMPANY_INFO_URL, HttpUrls.getRequestBody(data),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    // getJSONObject throws when "data" is missing or is not an object.
                    val obj = JSONObject(response).getJSONObject("data")
                    setApplyInfo(obj)
                }
                // Runs after success or failure, and hides the loader that initData showed. Errors
                // are otherwise ignored, so the screen stays unfilled.
                override fun onRequestFinish() {
                    hideLoading()
                }
                override fun onRequestError(response: String) {
                }
            })
    }
}
