/*
 * Loads one draft post, using the "tieId" from the intent extras, and shows it in
 * content_container in either an image fragment or a video fragment, chosen by invitation_type.
 * Each fragment is created on the first load of its type and kept, so later loads, including those
 * through onRefreshAction, show the existing fragment again. The toolbar delete icon is shown only
 * when is_self is 1. After confirmation it deletes the post, sets result 9999 and finishes.
 * onReleaseAction publishes the given details with status "1" and, on success, opens
 * TieReleaseSuccessAct with the returned id and mobile before finishing.
 */
package com.valtavia.materials.ui.act.tie

import android.os.Bundle
import android.os.Handler

import com.google.gson.Gson
import com.valtavia.materials.R
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.TieResp
import com.valtavia.materials.ui.fragment.tie.TieDraftsImageReleaseFragment
import com.valtavia.materials.ui.fragment.tie.TieDraftsVideoReleaseFragment
import com.valtavia.materials.utils.dialog.TipsDialog

import org.json.JSONObject

/**
 * 草稿箱帖子发布
 */
class TieDraftsReleaseAct : ProAct() {
    override fun init() {
        title = "发布"
    }

    override fun initListener() {
        toolbarRightImg.setOnClickListener { onDeleteAction() }
    }

    override fun initData() {
        onLoadTieDetailsAction()
    }

    /**
     * The id is read from the intent extras every time it is used. It is -1 when there are no
     * extras or no "tieId" key, and that -1 is then sent as the id.
     */
    private val tieId: Int
        get() {
            val bundle = intent.extras ?: return -1
            return bundle.getInt("tieId", -1)
        }

    /**
     * This reloads the details from the server and reuses any fragment that already exists instead
     * of adding a new one.
     */
    fun onRefreshAction() {
        onLoadTieDetailsAction()
    }

    /**
     * Keeping these references means a reload shows the existing fragment instead of adding a
     * second one to the container.
     */
    var mImgDetailsFragment: TieDraftsImageReleaseFragment? = null
    var mVideoDetailsFragment: TieDraftsVideoReleaseFragment? = null

    /**
     * 删除帖子
     */
    fun onDeleteAction() {
        val dialog = TipsDialog(context, TipsDialog.OnClick {
            if (it.id == R.id.tv_confirm) {
                onDeleteTieAction()
            }
        })
        dialog.show()
        dialog.setTips("确定要删除该条帖子吗？")
    }

    /**
     * 获取帖子详情
     */
    private fun onLoadTieDetailsAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["id"] = tieId.toString()
        onRequestAction(HttpUrls.TIE_DETAILS_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // "data" is read as a string and parsed with Gson. If the key is missing, org.json
                // throws.
                val data = JSONObject(response).getString("data")
                val details = Gson().fromJson(data, TieResp::class.java)
                if (details == null) {
                    showToast("帖子详情有误")
                    return
                }
                // The click listener was attached in initListener regardless of is_self; this
                // branch only controls whether the icon is visible.
                if (details.is_self == 1) {
                    setRightImagViewDrawable(R.mipmap.pic_delete_gray)
                } else {
                    hideRightImagView()
                }

                // An invitation_type of 1 selects the image fragment. Any other value selects the
                // video fragment and also hides the toolbar.
                if (details.invitation_type == 1) {
                    if (mImgDetailsFragment == null) {
                        mImgDetailsFragment = TieDraftsImageReleaseFragment(details)
                        addContainerFragement(R.id.content_container, mImgDetailsFragment!!)
                    } else {
                        showContainerFragement(mImgDetailsFragment!!)
                        // Only the image fragment is given the refreshed details; the video
                        // fragment keeps the details it was created with.
                        mImgDetailsFragment!!.onRefreshDetails(details)
                    }
                } else {
                    hideToolbar()
                    if (mVideoDetailsFragment == null) {
                        mVideoDetailsFragment = TieDraftsVideoReleaseFragment(details)
                        addContainerFragement(R.id.content_container, mVideoDetailsFragment!!)
                    } else {
                        showContainerFragement(mVideoDetailsFragment!!)
                    }
                }
            }

            override fun onRequestError(response: String) {
            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * 删除帖子
     */
    private fun onDeleteTieAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["id"] = tieId.toString()
        onRequestAction(HttpUrls.TIE_DELETE_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // The result code 9999 goes back to the opener. finish is then posted 1000 ms
                // later on a Handler for the current thread's looper.
                setResult(9999)
                Handler().postDelayed({ finish() }, 1000)
            }

            override fun onRequestError(response: String) {
            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * 发布帖子
     */
    fun onReleaseAction(details: TieResp) {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["title"] = details.title
        map["invitation_type"] = details.invitation_type.toString()
        map["category_id"] = details.category_id.toString()
        // The status is always sent as "1" when publishing.
        map["status"] = "1"
        map["icon"] = details.icon
        // A product_id of 0 counts as having no product, so the key is left out.
        if (details.product_id != 0) {
            map["product_id"] = details.product_id.toString()
        }
        // Image posts send their image ids joined by commas, so ids 4, 7 and 9 become "4,7,9": the
        // loop adds a trailing comma and the substring call removes it. An empty image list leaves
        // "imgarr" out. Every other type sends "video" instead.
        if (details.invitation_type == 1) {
            var imagArr = ""
            val imgList = details.imgarr_url
            if (imgList.size > 0) {
                for (res in imgList) {
                    imagArr += res.id.toString() + ","
                }
                if (imagArr.isNotEmpty())
                    imagArr = imagArr.substring(0, imagArr.length - 1)
                map["imgarr"] = imagArr
            }
        } else {
            map["video"] = details.video.toString()
        }
        // The draft's own id is sent as invitation_id.
        map["invitation_id"] = details.id.toString()

        onRequestAction(HttpUrls.TIE_RELEASE_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)

                // The new post's id and mobile are read from "data". optInt and optString give 0
                // and "" when a key is missing.
                val data = JSONObject(response).optJSONObject("data")

                // 跳转到发布成功界面
                val tieId = data.optInt("id")
                val mobile = data.optString("mobile")
                val b = Bundle()
                b.putInt("tieId", tieId)
                b.putString("mobile", mobile)
                onIntent(TieReleaseSuccessAct::class.java, b)

                // This screen finishes 500 ms after the success screen is launched, so it does not
                // stay behind it on the back stack.
                Handler().postDelayed({ finish() }, 500)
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

    override fun getLayoutId(): Int
        = R.layout.act_tie_details
}
