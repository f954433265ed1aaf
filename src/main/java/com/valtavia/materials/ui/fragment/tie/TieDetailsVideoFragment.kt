/*
 * Shows a video post's details. The fragment receives a TieResp through its arguments, starts a
 * looping player on its video URL, and fills the author, text, product, like, comment and follow
 * views from that same object. Clicks are passed to the hosting TieDetailsAct or open other
 * activities; two of those use request code 9999, and their result either closes the host or asks
 * it to refresh. The host can push a newer TieResp through the onRefresh methods, which redraw
 * only the like, comment and follow views. The player is resumed, paused and released along with
 * the fragment's own lifecycle.
 */
package com.valtavia.materials.ui.fragment.tie

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.network.NetworkHelper
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.http.resp.TieResp
import com.valtavia.materials.ui.act.CommentAct
import com.valtavia.materials.ui.act.shop.ShopDetailsAct
import com.valtavia.materials.ui.act.tie.TieDetailsAct
import com.valtavia.materials.ui.act.tie.TiePersonalAct
import com.valtavia.materials.ui.act.video.controller.DefultVideoController
import com.valtavia.materials.ui.act.video.view.TieCustomBottomView
import com.yc.video.player.VideoPlayer
import com.yc.video.ui.view.InterControlView

/**
 * description 视屏类型帖子详情
 */
class TieDetailsVideoFragment() : ProFragment() {

    /**
     * Stores the post in the arguments bundle instead of a field, so a fragment rebuilt by the
     * framework through the no-argument constructor can still read it back through mTieDetails.
     */
    constructor(details: TieResp) : this() {
        arguments = Bundle().apply { putSerializable("details", details) }
    }

    /**
     * Read from the arguments once, on first access, and then cached; it throws if the arguments
     * or the "details" entry are missing, or if that entry is not a TieResp.
     */
    val mTieDetails: TieResp by lazy { arguments!!.getSerializable("details") as TieResp }

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_tie_details_video
    }

    override fun initView() {
        if(mTieDetails == null){
            return
        }
        initVideoPlayer()
    }

    override fun initListener() {
        // Every handler casts context to TieDetailsAct, so the fragment must be attached to that
        // activity or the click throws ClassCastException.
        requireView().findViewById<ImageView>(R.id.img_back).setOnClickListener {
            (context as TieDetailsAct).onTieBackAction()
        }
        requireView().findViewById<ImageView>(R.id.img_delete).setOnClickListener {
            (context as TieDetailsAct).onDeleteAction()
        }
        // Both follow-style calls go through onFollowAction. This one passes 1 with the author's
        // uid and -1, while the like button passes 2 with the post id and the author's uid.
        requireView().findViewById<ImageView>(R.id.img_collection).setOnClickListener {
            (context as TieDetailsAct).onFollowAction(1,mTieDetails.uid,-1)
        }
        requireView().findViewById<ImageView>(R.id.img_header).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("userId",mTieDetails.uid)
            // Uses the same request code 9999 as the comment screen, so onActivityResult handles
            // both returns the same way.
            onIntentForResult(TiePersonalAct::class.java, bundle, 9999)
        }
        requireView().findViewById<LinearLayout>(R.id.fabulous_layout).setOnClickListener {
            (context as TieDetailsAct).onFollowAction(2,mTieDetails.id,mTieDetails.uid)
        }
        requireView().findViewById<LinearLayout>(R.id.comment_layout).setOnClickListener {
            val bundle =Bundle()
            bundle.putInt("returnId",mTieDetails.id)
            bundle.putInt("isSelf",mTieDetails.is_self)
            bundle.putInt("replyUid",mTieDetails.uid)
            onIntentForResult(CommentAct::class.java, bundle, 9999)
        }
        requireView().findViewById<FrameLayout>(R.id.product_layout).setOnClickListener {
            val bundle =Bundle()
            // initData shows product_layout only when product_info is non-null with a non-zero id,
            // and hides it with GONE otherwise, so this click cannot fire without a product.
            bundle.putInt("pId",mTieDetails.product_info.id)
            onIntent(ShopDetailsAct::class.java, bundle)
        }
    }

    override fun initData() {
        if(mTieDetails == null){
            return
        }
        // Any network type other than 1 from getAPNType shows the data-usage warning toast; the
        // rest of the view filling still runs.
        if(NetworkHelper.getAPNType(context) != 1){
            showToast("当前为非Wi-Fi环境，请注意流量消耗")
        }
        ImageUtil.getInstance().loadCircleImage(context,
            requireView().findViewById(R.id.img_header),mTieDetails.head_icon_url,0)
        requireView().findViewById<TextView>(R.id.text_username).text =mTieDetails.username
        requireView().findViewById<TextView>(R.id.text_content).text =mTieDetails.title
        val product_info = mTieDetails.product_info
        // A product whose id is 0 is treated the same as no product, so the card is hidden in both
        // cases.
        if(null != product_info && product_info.id !=0){
            requireView().findViewById<FrameLayout>(R.id.product_layout).visibility =View.VISIBLE
            ImageUtil.getInstance().loadImage(context,
                requireView().findViewById(R.id.img_product),product_info.icon_url,
            )
            requireView().findViewById<MediumTextView>(R.id.text_product_titele).text =product_info.title
            // The price is shown as it is after a yuan sign; for example, new_price 19.9 gives
            // "￥19.9".
            requireView().findViewById<MediumTextView>(R.id.text_product_price).text ="￥${product_info.new_price}"
        }else {
            requireView().findViewById<FrameLayout>(R.id.product_layout).visibility =View.GONE
        }
        if(mTieDetails.invitation_fabulous_status ==1){
            requireView().findViewById<ImageView>(R.id.img_fabulous).setImageResource(R.mipmap.pic_fabulous_select)
        }else{
            requireView().findViewById<ImageView>(R.id.img_fabulous).setImageResource(R.mipmap.pic_fabulous_white_normal)
        }
        requireView().findViewById<TextView>(R.id.text_fabulous_num).text =mTieDetails.invitation_fabulous_num.toString()
        requireView().findViewById<TextView>(R.id.text_comment_num).text =mTieDetails.comment_num.toString()
        // On the author's own post the delete icon shows and the follow icon becomes INVISIBLE,
        // which keeps its space. On other posts the delete icon is GONE and the follow icon
        // reflects member_follow_status.
        if(mTieDetails.is_self ==1){
            requireView().findViewById<ImageView>(R.id.img_delete).visibility =View.VISIBLE
            requireView().findViewById<ImageView>(R.id.img_collection).visibility =View.INVISIBLE
        }else {
            requireView().findViewById<ImageView>(R.id.img_delete).visibility =View.GONE
            requireView().findViewById<ImageView>(R.id.img_collection).visibility =View.VISIBLE
            if(mTieDetails.member_follow_status == 1){
                requireView().findViewById<ImageView>(R.id.img_collection).setImageResource(R.mipmap.pic_tie_video_collection_true)
            }else{
                requireView().findViewById<ImageView>(R.id.img_collection).setImageResource(R.mipmap.pic_tie_video_collection_false)
            }
        }
    }

    /**
     * Redraws only the like state and count, the comment count and the follow icon from the given
     * TieResp. It does not replace mTieDetails, so the click handlers keep using the ids from the
     * original arguments.
     */
    fun onRefreshDetails(details: TieResp){
        this.onRefreshFabulousStatus(details)
        requireView().findViewById<TextView>(R.id.text_comment_num).text =details.comment_num.toString()
        this.onRefreshCollectionStatus(details)
    }

    /**
     * Applies the same follow-icon rules as initData, but never touches the delete icon.
     */
    fun onRefreshCollectionStatus(details: TieResp){
        if(details.is_self ==1){
            requireView().findViewById<ImageView>(R.id.img_collection).visibility =View.INVISIBLE
        }else {
            requireView().findViewById<ImageView>(R.id.img_collection).visibility =View.VISIBLE
            if(details.member_follow_status == 1){
                requireView().findViewById<ImageView>(R.id.img_collection).setImageResource(R.mipmap.pic_tie_video_collection_true)
            }else{
                requireView().findViewById<ImageView>(R.id.img_collection).setImageResource(R.mipmap.pic_tie_video_collection_false)
            }
        }
    }

    fun onRefreshFabulousStatus(details: TieResp){
        if(details.invitation_fabulous_status ==1){
            requireView().findViewById<ImageView>(R.id.img_fabulous).setImageResource(R.mipmap.pic_fabulous_select)
        }else{
            requireView().findViewById<ImageView>(R.id.img_fabulous).setImageResource(R.mipmap.pic_fabulous_white_normal)
        }
        requireView().findViewById<TextView>(R.id.text_fabulous_num).text =details.invitation_fabulous_num.toString()
    }

    private fun initVideoPlayer() {
        val video_url = mTieDetails.video_url
        // With an empty URL the player is never given a controller or a source; only a toast is
        // shown.
        if(video_url.isEmpty())
        {
            showToast("视频地址有误")
            return
        }
        val controller = DefultVideoController(context!!)
        //关闭重力感应
        controller.setEnableOrientation(false)
        // The default title and bottom components are removed and replaced by TieCustomBottomView,
        // so only that custom bar draws over the video.
        val titleView = controller.getTitleView() as InterControlView
        val bottomView = controller.getBottomView() as InterControlView
        controller.removeControlComponent(titleView)
        controller.removeControlComponent(bottomView)
        controller.addControlComponent(TieCustomBottomView(context!!))
        requireView().findViewById<VideoPlayer>(R.id.videoView).setController(controller)
        requireView().findViewById<VideoPlayer>(R.id.videoView).setScreenScaleType(0)
        requireView().findViewById<VideoPlayer>(R.id.videoView).setLooping(true)
        requireView().findViewById<VideoPlayer>(R.id.videoView).setUrl(video_url)
        requireView().findViewById<VideoPlayer>(R.id.videoView).start()
        // Mirrors playback into the thin video_curt_progress bar, skipping ticks whose max is 0 or
        // less. For example, max 60000 with progress 15000 fills a quarter of the bar.
        controller.setProgressListener{
                max, progress ->
            if(max > 0){
                requireView().findViewById<ProgressBar>(R.id.video_curt_progress).max =max
                requireView().findViewById<ProgressBar>(R.id.video_curt_progress).progress =progress
            }
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    override fun onResume() {
        super.onResume()
        // Pairs with the pause in onPause, so playback continues when the fragment comes back to
        // the foreground.
        requireView().findViewById<VideoPlayer>(R.id.videoView).resume()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<VideoPlayer>(R.id.videoView)?.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // the fragment's view is still there at this point
        view?.findViewById<VideoPlayer>(R.id.videoView)?.release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result 8888 from either screen closes the host activity. Any other result, including a
        // cancel, makes the host reload the post.
        if(requestCode ==9999){
            if(resultCode ==8888){
                (context as TieDetailsAct).finish()
            }else{
                (context as TieDetailsAct).onRefreshAction()
            }
        }
    }
}
