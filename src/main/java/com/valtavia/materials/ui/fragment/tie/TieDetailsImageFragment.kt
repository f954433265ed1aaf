/*
 * Shows one post's image version: an author header with follow and like controls, an image
 * carousel, an optional linked product card and a preview of its comments. The post arrives as a
 * serialized TieResp in the arguments, which onCreate reads back. initView wires the refresh
 * layout, banner and comment list, and initData then fills them, so it relies on the adapter
 * created in initView. Each user action is handed to the host TieDetailsAct, cast from context,
 * which does the follow, like, comment and delete work. onRefreshDetails lets the host push new
 * data back in.
 */
package com.valtavia.materials.ui.fragment.tie

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity

import com.bigman.wmzx.customcardview.library.CardView
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.adapter.CommentAdapter
import com.valtavia.materials.app.Apps
import com.valtavia.materials.base.BaseSDPath
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.http.resp.BannerResp
import com.valtavia.materials.http.resp.CommentResp
import com.valtavia.materials.http.resp.TieResp
import com.valtavia.materials.ui.act.CommentAct
import com.valtavia.materials.ui.act.shop.ShopDetailsAct
import com.valtavia.materials.ui.act.tie.TieDetailsAct
import com.valtavia.materials.ui.act.tie.TiePersonalAct
import com.valtavia.materials.utils.dialog.CommentReplyDialog
import com.valtavia.materials.utils.dialog.InputDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer

import java.io.File

/**
 * 帖子详情---图文版本Fragment
 */
class TieDetailsImageFragment() : ProFragment() {

    /**
     * Created only in initCommentRecyclerView; initData and the item-child listener dereference it
     * with !!, so they depend on initView having run first.
     */
    var mAdapter: CommentAdapter? = null
    /**
     * Built lazily by initEditView on the first "add comment" tap and reused for every later tap.
     */
    var mInputDialog: InputDialog? = null
    /**
     * Post currently on screen; replaced wholesale by onRefreshDetails and read by every click
     * handler at click time, so handlers always see the latest details.
     */
    lateinit var mTieDetails: TieResp

    /**
     * Stores the post in the arguments bundle instead of a field, so a copy recreated by the
     * framework through the no-arg constructor still finds it in onCreate.
     */
    constructor(details: TieResp) : this() {
        arguments = Bundle().apply { putSerializable("details", details) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTieDetails = arguments!!.getSerializable("details") as TieResp
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_tie_details_image
    }

    fun onRefreshDetails(details: TieResp) {
        // Stops the pull-to-refresh indicator started by the listener in initRefreshLayout before
        // the views are re-bound with the new details.
        if (requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout) != null) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
        }
        mTieDetails = details
        initData()
    }

    override fun initView() {
        if (mTieDetails == null) {
            return
        }
        initRefreshLayout()
        initBanner()
        initCommentRecyclerView()
    }

    override fun initListener() {
        // Passes code 1 to the host with the author's uid and -1 as the last argument.
        requireView().findViewById<MediumTextView>(R.id.text_collection).setOnClickListener {
            (context as TieDetailsAct).onFollowAction(1, mTieDetails.uid, -1)
        }
        requireView().findViewById<ImageView>(R.id.img_header).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("userId", mTieDetails.uid)
            // Both this and the comment-total tap use request code 9999, so a result from either
            // screen reaches onActivityResult.
            onIntentForResult(TiePersonalAct::class.java, bundle, 9999)
        }
        requireView().findViewById<LinearLayout>(R.id.fabulous_layout).setOnClickListener {
            (context as TieDetailsAct).onFollowAction(2,
                mTieDetails.id,
                mTieDetails.uid)
        }
        // Forwards the tap to text_comment_total's listener, so this row and that label open
        // CommentAct with identical extras.
        requireView().findViewById<LinearLayout>(R.id.commnet_layout).setOnClickListener {
            requireView().findViewById<MediumTextView>(R.id.text_comment_total).callOnClick()
        }
        requireView().findViewById<MediumTextView>(R.id.text_add_comment).setOnClickListener {
            // Builds or reconfigures the dialog before show, because show dereferences it with !!.
            initEditView()
            mInputDialog!!.show()
            mInputDialog!!.setInitContent("")
        }
        requireView().findViewById<MediumTextView>(R.id.text_comment_total).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("returnId", mTieDetails.id)
            bundle.putInt("isSelf", mTieDetails.is_self)
            bundle.putInt("replyUid", mTieDetails.uid)
            onIntentForResult(CommentAct::class.java, bundle, 9999)
        }
        // Only reachable when initData made the card visible, which requires a non-zero
        // product_info.id.
        requireView().findViewById<CardView>(R.id.product_layout).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("pId", mTieDetails.product_info.id)
            onIntent(ShopDetailsAct::class.java, bundle)
        }
    }

    override fun initData() {
        if (mTieDetails == null) {
            return
        }
        ImageUtil.getInstance()
            .loadCircleImage(context, requireView().findViewById(R.id.img_header), mTieDetails.head_icon_url, 0)
        requireView().findViewById<MediumTextView>(R.id.text_nickname).setText(mTieDetails.username)

        requireView().findViewById<MediumTextView>(R.id.text_create_time).setText(mTieDetails.create_date)

        // Feeds the image list whose items the adapter set in initBanner casts to BannerResp.
        requireView().findViewById<XBanner>(R.id.xbanner).setBannerData(mTieDetails.imgarr_url)

        requireView().findViewById<TextView>(R.id.text_content).setText(mTieDetails.title)

        // The card is hidden both when there is no product object and when its id is 0.
        if (mTieDetails.product_info == null || mTieDetails.product_info.id == 0) {
            requireView().findViewById<CardView>(R.id.product_layout).visibility = View.GONE
        } else {
            requireView().findViewById<CardView>(R.id.product_layout).visibility = View.VISIBLE
            ImageUtil.getInstance()
                .loadImage(context, requireView().findViewById(R.id.img_icon), mTieDetails.product_info.icon_url)
            requireView().findViewById<TextView>(R.id.text_title).setText(mTieDetails.product_info.title)
            requireView().findViewById<MediumTextView>(R.id.text_price).setText("\uffe5" + mTieDetails.product_info.new_price)
        }

        // Updates the like icon and count through the same method the host can call on its own.
        onRefreshFabulousStatus(mTieDetails)

        requireView().findViewById<MediumTextView>(R.id.text_commnet_num).setText(mTieDetails.comment_num.toString())

        // Embeds the total count in the label that opens the full comment list.
        requireView().findViewById<MediumTextView>(R.id.text_comment_total).setText("全部" + mTieDetails.comment_num.toString() + "条评论")

        onRefreshCollectionStatus(mTieDetails)

        // With no comments, the empty placeholder replaces both the list and the "all comments"
        // row.
        if (mTieDetails.comment.size == 0) {
            requireView().findViewById<View>(R.id.tie_comment_empty).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.comment_total_layout).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.tie_comment_empty).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.comment_total_layout).visibility = View.VISIBLE
            val data = ArrayList<CommentResp>()
            // Only the first three comments are previewed: with 5 comments, indices 0, 1 and 2 are
            // copied; with 3 or fewer, all are copied.
            if (mTieDetails.comment.size > 3) {
                var i = 0
                while (i <= 2) {
                    data.add(mTieDetails.comment[i])
                    i++
                }
            } else {
                data.addAll(mTieDetails.comment)
            }

            mAdapter!!.setData(data)
        }
    }

    /**
     * 刷新收藏按钮状态
     */
    fun onRefreshCollectionStatus(details: TieResp) {
        // The author's own post hides the follow button; INVISIBLE keeps its space in the layout.
        if (details.is_self == 1) {
            requireView().findViewById<MediumTextView>(R.id.text_collection).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<MediumTextView>(R.id.text_collection).visibility = View.VISIBLE
            // Any status other than 1 shows the "follow" label.
            if (details.member_follow_status == 1) {
                requireView().findViewById<MediumTextView>(R.id.text_collection).text = "已关注"
            } else {
                requireView().findViewById<MediumTextView>(R.id.text_collection).text = "+ 关注"
            }
        }
    }

    /**
     * 刷新点赞按钮状态
     */
    fun onRefreshFabulousStatus(details: TieResp) {
        // Any status other than 1 shows the unselected icon; the count is set from the same
        // details regardless.
        if (details.invitation_fabulous_status == 1) {
            requireView().findViewById<ImageView>(R.id.img_fabulous).setImageResource(R.mipmap.pic_fabulous_select)
        } else {
            requireView().findViewById<ImageView>(R.id.img_fabulous).setImageResource(R.mipmap.pic_fabulous_normal)
        }
        requireView().findViewById<MediumTextView>(R.id.text_fabulous_num).setText(details.invitation_fabulous_num.toString())
    }

    private fun initRefreshLayout() {
        // Only pull-down refresh is enabled; the host's onRefreshAction does the reload.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            (context as TieDetailsAct).onRefreshAction()
        }
    }

    /**
     * 初始化轮播图
     */
    private fun initBanner() {
        val maxWidth = mTieDetails.max_width
        val maxHeight = mTieDetails.max_height
        val layoutParams: ViewGroup.LayoutParams = requireView().findViewById<XBanner>(R.id.xbanner).layoutParams
        layoutParams.width = Apps.getPhoneWidth()
        // Height keeps the tallest image's aspect ratio at full screen width; for a width of 1080
        // and max 800×600 it gives 1080 * 600 / 800 = 810. Multiplying before dividing keeps
        // integer precision.
        layoutParams.height = Apps.getPhoneWidth() * maxHeight / maxWidth
        requireView().findViewById<XBanner>(R.id.xbanner).setLayoutParams(layoutParams)
        requireView().findViewById<XBanner>(R.id.xbanner).setPageTransformer(Transformer.Default)
        requireView().findViewById<XBanner>(R.id.xbanner).setPageChangeDuration(1000)
        requireView().findViewById<XBanner>(R.id.xbanner).setAutoPalyTime(3000)
        requireView().findViewById<XBanner>(R.id.xbanner).setSlideScrollMode(1)
        requireView().findViewById<XBanner>(R.id.xbanner).setAllowUserScrollable(true)
        requireView().findViewById<XBanner>(R.id.xbanner).setAutoPlayAble(true)
        requireView().findViewById<XBanner>(R.id.xbanner).setPointsIsVisible(true)
        requireView().findViewById<XBanner>(R.id.xbanner).setPointPosition(1)
        // Each banner model is a BannerResp whose imgurl is loaded into the page's ImageView.
        requireView().findViewById<XBanner>(R.id.xbanner).loadImage(XBanner.XBannerAdapter { banner, model, view, position ->
            val bannerResp = model as BannerResp
            ImageUtil.getInstance().loadImage(context, view as ImageView, bannerResp.imgurl)
        })
        requireView().findViewById<XBanner>(R.id.xbanner).setOnItemClickListener { banner, model, view, position ->
            val imgList = ArrayList<String>()
            // Rebuilds the URL list from the current details on every click, so a refreshed post
            // previews its new images.
            for (item in mTieDetails.imgarr_url) {
                imgList.add(item.imgurl)
            }
            val saveImgDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            val builder = BGAPhotoPreviewActivity.IntentBuilder(context).saveImgDir(saveImgDir)
            // One image uses the single-photo preview; several open at the tapped position; with
            // none, neither branch runs and the builder is started without photos.
            if (imgList.size == 1) {
                builder.previewPhoto(imgList[0])
            } else if (imgList.size > 1) {
                builder.previewPhotos(imgList).currentPosition(position)
            }
            startActivity(builder.build())
        }
    }

    /**
     * 初始化评论列表
     */
    private fun initCommentRecyclerView() {
        // Scrolling and focus are turned off because the list shows at most three preview rows.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        mAdapter = CommentAdapter(requireView().findViewById(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(BGAOnItemChildClickListener { parent, childView, position ->
            val commentResp = mAdapter!!.getData()[position]
            if (childView.id == R.id.text_comment_praise) {
                (context as TieDetailsAct).onFollowAction(4, commentResp!!.id, commentResp.uid)
            } else if (childView.id == R.id.text_reply_num) {
                // A new reply dialog is created on each tap and loaded with the selected comment
                // after show.
                val dialog = CommentReplyDialog(context)
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
                dialog.setInitContent("")
                dialog.setSelectCommentInfo(commentResp!!)
            } else if (childView.id == R.id.text_delete) {
                (context as TieDetailsAct).onDeleteCommentAction(commentResp!!.id, mAdapter!!, position)
            }
        })
    }

    /**
     * 回帖弹窗
     */
    private fun initEditView() {
        if (mInputDialog == null) {
            mInputDialog = InputDialog(context, object : InputDialog.OnClick {
                override fun click(content: String?) {
                    // A null result leaves the dialog open and sends nothing; otherwise it closes
                    // before the host posts a top-level comment on this post.
                    if (content != null) {
                        mInputDialog!!.dismiss()
                        (context as TieDetailsAct).onAddCommentAction(0, mTieDetails.uid, 0, mTieDetails.id, content)
                    }
                }

            })
        }
        // These settings are reapplied on every open, even when the dialog already exists.
        mInputDialog!!.setCanceledOnTouchOutside(true)
        // Requests that the soft keyboard be shown when the dialog's window gets focus.
        mInputDialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    // 结果码8888时关闭详情页，否则刷新详情
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are ignored here.
        if (requestCode == 9999) {
            if (resultCode == 8888) {
                (context as TieDetailsAct).finish()
            } else {
                (context as TieDetailsAct).onRefreshAction()
            }
        }
    }

    /**
     * Intentionally empty; all setup happens in initView, initListener and initData.
     */
    override fun processLogic(savedInstanceState: Bundle?) {

    }
}
