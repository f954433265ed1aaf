/*
 * Shows a draft image post before it is released. The post details travel as a serialized TieResp
 * in the fragment arguments and are read back in onCreate, so onCreate has to run before initView
 * or initData touches mTieDetails. initView sets up pull-to-refresh and the banner's size and
 * behaviour once, and initData fills the header, images, text and optional product card. A
 * pull-to-refresh or a returning activity result asks the host TieDraftsReleaseAct to reload, and
 * onRefreshDetails takes the new details and fills the views again.
 */
package com.valtavia.materials.ui.fragment.tie

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.app.Apps
import com.valtavia.materials.base.BaseSDPath
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.http.resp.BannerResp
import com.valtavia.materials.http.resp.ProductResp
import com.valtavia.materials.http.resp.TieResp
import com.valtavia.materials.ui.act.shop.ShopDetailsAct
import com.valtavia.materials.ui.act.tie.TieDraftsReleaseAct
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import kotlinx.android.synthetic.main.fragment_tie_drafts_image_release.*

import java.io.File
import java.util.ArrayList

/**
 * 图片帖子发布
 */
class TieDraftsImageReleaseFragment() : ProFragment() {

    /**
     * Set in onCreate and replaced by onRefreshDetails; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mTieDetails: TieResp

    /**
     * Details go into arguments rather than a field because Android recreates fragments through
     * the no-arg constructor and restores only the arguments.
     */
    constructor(details: TieResp) : this() {
        arguments = Bundle().apply { putSerializable("mTieDetails", details) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The `!!` throws if the fragment was built with the no-arg constructor and never given
        // arguments.
        mTieDetails = arguments!!.getSerializable("mTieDetails") as TieResp
    }

    /**
     * @功能描述 刷新详情
     */
    fun onRefreshDetails(details: TieResp) {
        // The synthetic view lookup returns null when the fragment has no view yet, so the spinner
        // is stopped only when the layout exists.
        if (smartRefreshLayout != null) {
            smartRefreshLayout.finishRefresh()
        }
        this.mTieDetails = details
        // Only initData runs again, so the banner keeps the height initBanner computed from the
        // earlier details' max_width and max_height.
        initData()
    }

    override fun initView() {
        if (mTieDetails == null) return
        initRefreshLayout()
        initBanner()
    }

    override fun initListener() {
        product_layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val bundle = Bundle()
                // Opens shop details with the product id under the key "pId".
                bundle.putInt("pId", mTieDetails.product_info.id)
                onIntent(ShopDetailsAct::class.java, bundle)
            }
        })
        // The cast requires the host activity to be TieDraftsReleaseAct, otherwise it throws
        // ClassCastException.
        btn_release.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                (context as TieDraftsReleaseAct).onReleaseAction(mTieDetails)
            }
        })
    }

    override fun initData() {
        if (mTieDetails == null) return
        //用户信息
        ImageUtil.getInstance().loadCircleImage(context, img_header, mTieDetails.head_icon_url, 0)
        text_nickname.text = mTieDetails.username
        text_create_time.text = mTieDetails.create_date
        //图片
        xbanner.setBannerData(mTieDetails.imgarr_url)
        text_content.text = mTieDetails.title
        // product
        val productResp : ProductResp? = mTieDetails.product_info
        // An id of 0 counts as no product, so the card is hidden just as for a null product_info.
        if (productResp != null && productResp.id != 0) {
            product_layout.setVisibility(View.VISIBLE)
            ImageUtil.getInstance().loadImage(context, img_icon, productResp.icon_url)
            text_title.text = productResp.title
            // The price gets a yuan sign in front, e.g. new_price 12.50 shows as "￥12.50".
            text_price.text = "￥" + productResp.new_price
        } else
            product_layout.setVisibility(View.GONE)
    }

    /**
     * @功能描述 init刷新布局
     */
    private fun initRefreshLayout() {
        // 关闭加载更多
        smartRefreshLayout.setEnableLoadMore(false)
        // 刷新回调处理
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            // The spinner started here is stopped only in onRefreshDetails, so it keeps spinning
            // until the activity passes fresh details back.
            override fun onRefresh(it: RefreshLayout) {
                (context as TieDraftsReleaseAct).onRefreshAction()
            }
        })
    }

    /**
     * @功能描述 init轮播图
     */
    private fun initBanner() {
        val maxWidth = mTieDetails.max_width
        val maxHeight = mTieDetails.max_height
        //重新定义布局宽高
        val layoutParams = xbanner.getLayoutParams()
        layoutParams.width = Apps.getPhoneWidth()
        // Scales the largest image's aspect ratio to the screen width with integer division, e.g.
        // screen 1080 and max 800×600 gives 1080*600/800 = 810.
        layoutParams.height = Apps.getPhoneWidth() * maxHeight / maxWidth
        xbanner.layoutParams = layoutParams
        xbanner.setPageTransformer(Transformer.Default) //设置切换效果
        xbanner.setPageChangeDuration(1000) //设置切换时间
        xbanner.setAutoPalyTime(3000) //设置切换间隔时间
        xbanner.setSlideScrollMode(1) //设置滑动模式
        xbanner.setAllowUserScrollable(true)    //设置用户是否可触摸滚动
        xbanner.setAutoPlayAble(true)   //设置自动轮播
        xbanner.setPointsIsVisible(true)   //设置指示点是否显示
        xbanner.setPointPosition(1) //设置指示点所在位置
        //图片加载器
        xbanner.loadImage(object : XBanner.XBannerAdapter {
            // Each banner item is cast to BannerResp and its view to ImageView, so the banner data
            // must hold only BannerResp items.
            override fun loadBanner(banner: XBanner, o: Any, view: View, i: Int) {
                val resp: BannerResp = o as BannerResp
                ImageUtil.getInstance().loadImage(context, view as ImageView, resp.getImgurl())
            }
        })
        //图片点击监听
        xbanner.setOnItemClickListener(object : XBanner.OnItemClickListener {
            override fun onItemClick(banner: XBanner, o: Any, view: View, i: Int) {
                //图片预览
                val paths = ArrayList<String>()
                // The preview gets every image of the post, not only the tapped one.
                for (bannerResp in mTieDetails.imgarr_url)
                    paths.add(bannerResp.imgurl)
                val savedDir: File = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
                val builder: BGAPhotoPreviewActivity.IntentBuilder = BGAPhotoPreviewActivity.IntentBuilder(context)
                    .saveImgDir(savedDir)
                // One image opens a single preview; several open the gallery at the tapped index
                // i.
                if (paths.size == 1) {
                    builder.previewPhoto(paths.get(0))
                } else if (paths.size > 1) {
                    builder.previewPhotos(paths).currentPosition(i)
                }
                startActivity(builder.build())
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 9999 with result 8888 closes the host activity; any other result for 9999
        // makes it reload.
        if (requestCode == 9999) {
            if (resultCode == 8888) {
                (context as TieDraftsReleaseAct).finish()
            } else {
                (context as TieDraftsReleaseAct).onRefreshAction()
            }
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {}

    /**
     * This layout supplies the synthetic views referenced throughout the fragment.
     */
    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_tie_drafts_image_release
    }

}
