/*
 * Shows a draft video post before it is released. The details are stored as a serialized TieResp
 * in the arguments and read lazily on first access. initView builds a looping player with a custom
 * bottom control and starts it, and initData shows a mobile-data warning, the caption, an optional
 * product card and, for the user's own post, a delete button. Back, delete, release and refresh
 * actions are all handed to the host TieDraftsReleaseAct. The player follows the fragment's
 * lifecycle: it resumes in onResume, pauses in onPause and is released in onDestroyView.
 */
package com.valtavia.materials.ui.fragment.tie

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.network.NetworkHelper
import com.valtavia.materials.R
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.http.resp.ProductResp
import com.valtavia.materials.http.resp.TieResp
import com.valtavia.materials.ui.act.shop.ShopDetailsAct
import com.valtavia.materials.ui.act.tie.TieDraftsReleaseAct
import com.valtavia.materials.ui.act.video.controller.DefultVideoController
import com.valtavia.materials.ui.act.video.view.TieCustomBottomView
import com.yc.video.ui.view.InterControlView
import kotlinx.android.synthetic.main.fragment_tie_drafts_video_release.*

/**
 * 视频贴发布
 */
class TieDraftsVideoReleaseFragment() : ProFragment() {

    // Storing the details in arguments lets them survive the system recreating the fragment
    // through the no-arg constructor.
    constructor(details: TieResp) : this() {
        arguments = Bundle().apply { putSerializable("mTieDetails", details) }
    }

    // Read on first use, so arguments must be set before any lifecycle method touches it; there is
    // no refresh method, so the value never changes afterwards.
    val mTieDetails: TieResp by lazy { arguments!!.getSerializable("mTieDetails") as TieResp }

    override fun initView() {
        if (mTieDetails == null) return

        initVideoPlayer()
    }

    override fun initListener() {
        img_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                (context as TieDraftsReleaseAct).onBackAction()
            }
        })
        img_delete.setOnClickListener(View.OnClickListener {
            (context as TieDraftsReleaseAct).onDeleteAction()
        })
        product_layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val bundle = Bundle()
                bundle.putInt("pId", mTieDetails.product_info.id)
                onIntent(ShopDetailsAct::class.java, bundle)
            }
        })
        btn_release.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                (context as TieDraftsReleaseAct).onReleaseAction(mTieDetails)
            }
        })
    }

    override fun initData() {
        if (mTieDetails == null) return

        // 1 表示 Wi-Fi
        val apn : Int = NetworkHelper.getAPNType(context)
        // The warning appears every time initData runs off Wi-Fi.
        if (apn != 1) {
            showToast("当前为非Wi-Fi环境，请注意流量消耗")
        }

        text_content.text = mTieDetails.title
        // product
        val productResp : ProductResp? = mTieDetails.product_info
        // A product id of 0 is treated like a missing product and hides the card.
        if (productResp != null && productResp.id != 0) {
            product_layout.setVisibility(View.VISIBLE)
            ImageUtil.getInstance().loadImage(context, img_product, productResp.icon_url)
            text_product_titele.text = productResp.title
            text_product_price.text = "￥" + productResp.new_price
        } else
            product_layout.setVisibility(View.GONE)

        // 仅自己的帖子可删除
        if (mTieDetails.is_self == 1) {
            img_delete.visibility = View.VISIBLE
        } else {
            img_delete.visibility = View.GONE
        }
    }

    private fun initVideoPlayer() {
        val videoUrl = mTieDetails.video_url
        // With an empty URL the player never gets a controller or source, so the lifecycle methods
        // below act on an unconfigured videoView.
        if (videoUrl.isEmpty()) {
            showToast("视频地址有误")
            return
        }

        var controller : DefultVideoController? = null
        if (context != null)
            controller = DefultVideoController(context!!)

        // Replaces the default title and bottom controls with TieCustomBottomView; the casts
        // require both default views to implement InterControlView.
        controller!!.removeControlComponent(controller.getTitleView() as InterControlView)
        controller.removeControlComponent(controller.getBottomView() as InterControlView)
        controller.addControlComponent(TieCustomBottomView(context!!))

        videoView.setController(controller)
        videoView.setScreenScaleType(0)
        videoView.setLooping(true)
        videoView.setUrl(videoUrl)
        // Playback starts before the progress listener is attached, so the bar only moves once the
        // listener below is set.
        videoView.start()

        controller.setProgressListener(object : DefultVideoController.IPlayProgressListener {
            override fun setPlayProgress(maxProgress: Int, currentProgress: Int) {
                // Updates whose maxProgress is 0 or less are ignored, and the bar keeps its last
                // max and progress.
                if (maxProgress > 0) {
                    video_curt_progress.max = maxProgress
                    video_curt_progress.progress = currentProgress
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        videoView.resume()
    }

    override fun onPause() {
        super.onPause()
        // Pausing keeps the player's state, so onResume can continue from the same point.
        videoView?.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the player with the fragment's view, while it is still there; onPause only
        // pauses, so resume can continue playback.
        videoView?.release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result 8888 for request 9999 closes the host activity; any other result for that request
        // reloads it.
        if (requestCode == 9999) {
            if (resultCode == 8888) {
                (context as TieDraftsReleaseAct).finish()
            } else {
                (context as TieDraftsReleaseAct).onRefreshAction()
            }
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {}

    // This layout provides videoView, the progress bar and the other synthetic views used above.
    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_tie_drafts_video_release
    }

}
