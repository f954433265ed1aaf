/*
 * Shows one product's detail screen: a square image carousel, title and prices, delivery-site and
 * promotion rows, an HTML description in a WebView, a comment preview and a favourite toggle.
 * initData hides the scroll view and sends one details request keyed by the pId extra. Its success
 * handler fills mProductDetails, mBannerList, the comment adapter and isCollect, and
 * onRequestFinish shows the scroll view again. The site, promotion and buy-dialog handlers return
 * early while mProductDetails is null, and so does the share handler, which reads its title, so
 * they do nothing until that request has succeeded. The buy dialog leads either to an add-to-cart
 * request or to the order submit screen, and both need a login first.
 */
package com.valtavia.materials.ui.act.shop

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity

import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.library.weight.font.RegularTextView
import com.valtavia.materials.R
import com.valtavia.materials.adapter.shop.ShopCommentAdapter
import com.valtavia.materials.app.Apps
import com.valtavia.materials.base.BaseSDPath
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.CommentResp
import com.valtavia.materials.http.resp.ImgResp
import com.valtavia.materials.http.resp.ProductDetailsResp
import com.valtavia.materials.ui.act.shop.order.OrderSubmitAct
import com.valtavia.materials.ui.act.user.UserLoginAct
import com.valtavia.materials.utils.dialog.ShopDetailsActListDialog
import com.valtavia.materials.utils.dialog.ShopDetailsBuyDialog
import com.valtavia.materials.utils.dialog.ShopDetailsSiteListDialog
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

class ShopDetailsAct : ProAct() {

    /**
     * Built on the first showBuyDialog call that finds details loaded, then kept and reused for
     * the life of the activity.
     */
    var mBuyDialog: ShopDetailsBuyDialog? = null
    var mAdapter: ShopCommentAdapter? = null
    /**
     * Created empty in initBanner and dereferenced with !! from then on. It is the list given to
     * the carousel, the source for full-screen preview and the share thumbnail.
     */
    private var mBannerList: ArrayList<ImgResp>? = null
    /**
     * 1 means favourited and any other value means not. It is set from is_collect in the details
     * response and flipped locally after each successful collect request.
     */
    private var isCollect: Int = 0
    /**
     * Stays null until the details response is parsed. Click handlers use that null as their "not
     * loaded yet" check.
     */
    private var mProductDetails : ProductDetailsResp? = null

    override fun init() {
        // Pads the title bar's contents down by the status bar height so they sit below the status
        // bar.
        findViewById<LinearLayout>(R.id.titleBar).setPadding(0, statusBarHeight, 0, 0)

        initBanner()

        initCommentList()

        // JavaScript has to stay on, because the HTML built in setProductDetails starts with a
        // script that resizes every image.
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true // 设置webView打开页面可使用js控制页面
        findViewById<WebView>(R.id.webView).settings.setSupportZoom(false)//关闭ZOOM
        findViewById<WebView>(R.id.webView).settings.builtInZoomControls = false//不使用ZOOM控制
        findViewById<WebView>(R.id.webView).settings.useWideViewPort = true //在webview中显示网页的整个内容
        findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true

        // Together with textZoom 100, the text size follows the page's own layout rather than the
        // system font scale.
        findViewById<WebView>(R.id.webView).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING// 设置WebView排版模式
        findViewById<WebView>(R.id.webView).settings.textZoom = 100 //设置网页内容缩放百分比

        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // 页面加载完成后重新测量webView
                val w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED)
                val h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED)
                findViewById<WebView>(R.id.webView).measure(w, h)
            }
        }
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }
        //分享
        findViewById<ImageView>(R.id.img_share).setOnClickListener {
            // Does nothing until the details are loaded, as the title comes from them. The first
            // banner image, if there is one, is the thumbnail.
            initSDK()
            val mShareTitle = mProductDetails?.title ?: return@setOnClickListener
            // The banner list is read here only after the title check, so a share before loading
            // never touches it. With an empty list the link is shared without a thumbnail.
            val thumb = mBannerList!!.firstOrNull()?.let { UMImage(getContext(), it.imgurl) }
            val web = UMWeb(Apps.getShareUrl())
            web.title = mShareTitle
            if (thumb != null) web.setThumb(thumb)
            web.description = ""
            val share = ShareAction(this@ShopDetailsAct).withMedia(web)
            share.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
            share.open()
            // The callback is attached after open(). Only errors and cancels give feedback, and
            // start and success are ignored.
            share.setCallback(object : UMShareListener {
                override fun onStart(p0: SHARE_MEDIA?) {}
                override fun onResult(p0: SHARE_MEDIA?) {}
                override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                    showToast("分享失败")
                }

                override fun onCancel(p0: SHARE_MEDIA?) {
                    showToast("分享取消")
                }
            })
        }
        //展示配送站
        findViewById<RelativeLayout>(R.id.send_layout).setOnClickListener {
            // Like the other detail-driven handlers, a tap before the details request succeeds is
            // ignored.
            mProductDetails ?: return@setOnClickListener
            val dialog = ShopDetailsSiteListDialog(getContext())
            dialog.show()
            // The dialog is shown first and then given its rows, the same show-then-fill order the
            // buy dialog uses.
            val siteList = mProductDetails!!.site
            dialog.setItemData(siteList)
        }
        //展示活动
        findViewById<LinearLayout>(R.id.act_layout).setOnClickListener {
            mProductDetails ?: return@setOnClickListener
            val dialog = ShopDetailsActListDialog(getContext())
            dialog.show()
            val actList = mProductDetails!!.act
            dialog.setItemData(actList)
        }
        //展示属性
        findViewById<RelativeLayout>(R.id.attribute_layout).setOnClickListener {
            // Type 3 opens the buy dialog in display mode. The buy and add-to-cart buttons below
            // use types 2 and 1 on the same shared dialog.
            showBuyDialog(3)
        }
        //所有评论数据
        findViewById<MediumTextView>(R.id.text_comment).setOnClickListener {
            val bundle = Bundle()
            // Forwards the same pId this screen received, so the comment screen loads comments for
            // the same product.
            bundle.putInt("pId", getPId())
            onIntent(ShopCommentAct::class.java, bundle)
        }
        //收藏
        findViewById<ImageView>(R.id.img_collect).setOnClickListener {
            // A logged-out user is sent to the login screen and no collect request is made.
            if(!isLogin()){
                onIntent(UserLoginAct::class.java)
                return@setOnClickListener
            }
            onCollectAction()
        }
        //直接购买
        findViewById<MediumTextView>(R.id.text_buy).setOnClickListener {
            showBuyDialog(2)
        }
        //添加到购物车
        findViewById<MediumTextView>(R.id.text_add_card).setOnClickListener {
            showBuyDialog(1)
        }
    }

    override fun initData() {
        // Content stays hidden until onRequestFinish shows it. If pId is missing,
        // onLoadProductDetailsAction returns before any request, so the screen stays blank after
        // its toast.
        findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.GONE
        onLoadProductDetailsAction()//获取商品详情信息
    }

    /**
     * 设置广告栏
     */
    private fun initBanner() {
        // Setting both width and height to the screen width makes the carousel square. For
        // example, a width of 1080 gives a 1080 by 1080 banner.
        val mScreenWidth = Apps.getPhoneWidth()
        val params = findViewById<XBanner>(R.id.xbanner).layoutParams
        params.width = mScreenWidth
        params.height = mScreenWidth
        findViewById<XBanner>(R.id.xbanner).layoutParams = params
        // Starts empty. setProductDetails replaces its contents only when the response carries at
        // least one image.
        mBannerList = ArrayList()
        findViewById<XBanner>(R.id.xbanner).setPageTransformer(Transformer.Default) //设置页面切换效果
        findViewById<XBanner>(R.id.xbanner).setPageChangeDuration(1000)//设置页面切换时长
        findViewById<XBanner>(R.id.xbanner).setAutoPalyTime(3000)//设置轮播时长
        findViewById<XBanner>(R.id.xbanner).setSlideScrollMode(1)//设置轮播滚动方向
        findViewById<XBanner>(R.id.xbanner).setAllowUserScrollable(true)//设置是否允许手动滑动切换
        findViewById<XBanner>(R.id.xbanner).setAutoPlayAble(true)//设置是否允许自动轮播
        findViewById<XBanner>(R.id.xbanner).setPointsIsVisible(false)//设置是否显示指示器
        findViewById<XBanner>(R.id.xbanner).setPointPosition(1)//设置指示器位置
        // Binds each page. FIT_CENTER shows the whole image inside the square, and a long press
        // only logs the position and URL, then returns false so the press is not consumed.
        findViewById<XBanner>(R.id.xbanner).loadImage(XBanner.XBannerAdapter { banner, model, view, position ->
            val mImageView = view as ImageView
            mImageView.scaleType = ImageView.ScaleType.FIT_CENTER
            val resp = model as ImgResp
            ImageUtil.getInstance().loadImage(getContext(), mImageView, resp.imgurl)
            view.setOnLongClickListener {
                HHLog.w("长按了第几张：$position，地址：${resp.imgurl}")
                false
            }
        })
        // 点击事件
        findViewById<XBanner>(R.id.xbanner).setOnItemClickListener { banner, model, view, position ->
            //图片路径
            val images = ArrayList<String>()
            // Builds the URLs from the same list passed to setBannerData, so the tapped position
            // indexes the same image in the preview.
            for (imgResp in mBannerList!!) {
                images.add(imgResp.imgurl)
            }
            // 保存图片的路径
            val savaDirFile = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            val photoPreviewIntentBuilder = BGAPhotoPreviewActivity.IntentBuilder(this)
                    .saveImgDir(savaDirFile) // 保存图片的目录，如果传 null，则没有保存图片功能
            // A single image opens single-photo preview. Several images open the gallery at the
            // tapped page.
            if (images.size == 1) {
                // 预览单张图片
                photoPreviewIntentBuilder.previewPhoto(images[0])
            } else if (images.size > 1) {
                // 预览多张图片
                photoPreviewIntentBuilder.previewPhotos(images).currentPosition(position)
            }
            startActivity(photoPreviewIntentBuilder.build())
        }
    }

    /**
     * 设置评论列表
     */
    private fun initCommentList() {
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // Scrolling is left to the outer NestedScrollView, so the comment list does not scroll on
        // its own.
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(getContext())
        mAdapter = ShopCommentAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        mAdapter!!.isShowImg = false
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                val resp = mAdapter!!.data[position]
            }
        })
    }

    /**
     * 显示购买弹框
     * buyType: 1/加入购物车，2/立即购买,3.展示
     */
    private fun showBuyDialog(buyType:Int) {
        // Nothing opens until mProductDetails is loaded. The dialog is built once and reused.
        // setProductInfo runs only on that first build and after show(). Later calls only change
        // the show type.
        mProductDetails ?: return
        if (mBuyDialog == null) {
            mBuyDialog = ShopDetailsBuyDialog(getContext(), object : ShopDetailsBuyDialog.OnClick {
                // Login is checked when a dialog button is pressed, not when the dialog opens. A
                // logged-out user is redirected and the dialog stays open, because the return
                // comes before dismiss.
                override fun click(view: View, submitId: Int, num: Long) {
                    if(!isLogin()){
                        onIntent(UserLoginAct::class.java)
                        return
                    }
                    if(view.id == R.id.btn_add_card){//加入购物车
                        onAddCarAction(submitId, num)
                    }else if(view.id == R.id.btn_buy){//直接购买
                        val bundle = Bundle()
                        // OrderSubmitAct gets orderType 1 with the product id, the chosen spec id
                        // from the dialog and the quantity, which is passed as a long.
                        bundle.putInt("orderType", 1)
                        bundle.putInt("pId", getPId())
                        bundle.putInt("spec_id", submitId)
                        bundle.putLong("num", num)
                        onIntent(OrderSubmitAct::class.java, bundle)
                    }
                    mBuyDialog!!.dismiss()
                }
            })
            mBuyDialog!!.show()
            mBuyDialog!!.setProductInfo(mProductDetails!!)
        } else {
            mBuyDialog!!.show()
        }
        // Runs on every call after show(), so the same dialog switches between cart, buy and
        // display modes.
        mBuyDialog!!.setShowType(buyType)
    }

    /**
     * 设置商品信息
     */
    private fun setProductDetails(productDetails: ProductDetailsResp) {
        if (productDetails == null) {
            showToast("商品信息有误")
            return
        }
        // Stored before any view is filled, which is what unlocks the click handlers that check
        // it.
        mProductDetails = productDetails
        val imgList = productDetails.imgarr
        // With an empty image array the previous list is kept, which is still empty on the first
        // load, and the banner is given that list.
        if (imgList.size > 0) {
            mBannerList!!.clear()
            mBannerList!!.addAll(imgList)
        }
        findViewById<XBanner>(R.id.xbanner).setBannerData(mBannerList!!)//设置广告栏
        findViewById<RegularTextView>(R.id.text_title).text = productDetails.title //标题
        findViewById<BoldTextView>(R.id.text_price).text = productDetails.stringToFormat(productDetails.new_price.toString())//现价
        // The original price is shown, with a ￥ prefix and a strike-through, only when it is above
        // zero. Otherwise the row is hidden.
        if (productDetails.old_price > 0) {//原价
            findViewById<MediumTextView>(R.id.text_old_price).visibility = View.VISIBLE
            findViewById<MediumTextView>(R.id.text_old_price).text = "￥" + productDetails.stringToFormat(productDetails.old_price.toString())//原价
            // OR adds the strike-through flag and keeps the flags the paint already has.
            findViewById<MediumTextView>(R.id.text_old_price).paint.flags = findViewById<MediumTextView>(R.id.text_old_price).paint.flags or Paint.STRIKE_THRU_TEXT_FLAG//设置有中间横线
        } else {
            findViewById<MediumTextView>(R.id.text_old_price).visibility = View.GONE
        }
        // The paid-count text is filled in, but the view stays hidden.
        findViewById<MediumTextView>(R.id.text_buy_num).visibility = View.GONE//已付款x人
        findViewById<MediumTextView>(R.id.text_buy_num).text = productDetails.sale_num.toString() + "人付款"
        // The row shows only the first site's distance in kilometres, for example val 5 gives
        // "配送站5公里内". The full list opens on tap.
        if (productDetails.site.size == 0) {//配送到
            findViewById<RelativeLayout>(R.id.send_layout).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.send_layout).visibility = View.VISIBLE
            val resp = productDetails.site[0]
            findViewById<MediumTextView>(R.id.text_distance).text = "配送站" + resp.`val` + "公里内"
        }
        if (productDetails.act.size == 0) {//活动优惠
            findViewById<LinearLayout>(R.id.act_layout).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.act_layout).visibility = View.VISIBLE
            // Old tags are cleared before one tag is inflated per promotion, so a second call does
            // not duplicate them.
            findViewById<FlexboxLayout>(R.id.gift_flexbox).removeAllViews()
            for (resp in productDetails.act) {
                // Inflated with a null parent, so each tag gets the FlexboxLayout's default layout
                // params when added.
                val inflate = LayoutInflater.from(getContext()).inflate(R.layout.act_shop_details_gift_item, null)
                inflate.findViewById<TextView>(R.id.text_act_name).text = resp.content
                findViewById<FlexboxLayout>(R.id.gift_flexbox).addView(inflate)
            }
        }
        // The script runs on window load and sets every img to 100% width and auto height. It is
        // prepended to the product HTML, which is loaded with a fixed base URL as UTF-8 text/html.
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL("http://webhost.net", "<script type='text/javascript'> " +
                "window.onload = function(){var \$img = document.getElementsByTagName('img');for(var p in  \$img){" +
                "\$img[p].style.width = '100%'; \$img[p].style.height ='auto'}}" +
                "</script>" + productDetails.content, "text/html", "UTF-8", null)//web布局
    }

    /**
     * 设置商品评论信息
     */
    private fun setCommentInfo(count : Int, commentList : ArrayList<CommentResp>) {
        // The header uses the server's count, not the list size. A count of 12 gives "商品评价（12）",
        // and a count of 0 hides the section and leaves the adapter untouched.
        if (count == 0) {
            findViewById<LinearLayout>(R.id.comment_layout).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.comment_layout).visibility = View.VISIBLE
            findViewById<BoldTextView>(R.id.text_comment_count).text = "商品评价（$count）"
            mAdapter!!.setData(commentList)
        }
    }

    private fun setCollectInfo() {
        // Only the value 1 selects the filled icon.
        if (isCollect == 1) {
            findViewById<ImageView>(R.id.img_collect).setImageResource(R.mipmap.pic_shop_collection_select)
        } else {
            findViewById<ImageView>(R.id.img_collect).setImageResource(R.mipmap.pic_shop_collection_normal)
        }
    }

    /**
     * 获取上个页面传递过来的pId
     */
    private fun getPId(): Int {
        val extras = intent.extras
        // Returns -1 when there are no extras or no pId key. That is the sentinel
        // onLoadProductDetailsAction checks.
        return extras?.getInt("pId", -1) ?: -1
    }

    /**
     * 网络请求=====================================================================================
     */
    /**
     * 获取商品详情
     */
    private fun onLoadProductDetailsAction() {
        if (getPId() == -1) {
            showToast("商品id有误")
            return
        }
        // The loading indicator opened here is closed in onRequestFinish.
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["product_id"] = getPId().toString()
        params["city_code"] = getLocationCityCode()
        onRequestAction(HttpUrls.SHOP_DETAILS_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // The response must hold data.details as a string for Gson, data.comment with
                // count and comment_list, and data.is_collect. org.json throws on a missing key,
                // and any step after the throw does not run.
                val jsonObject = JSONObject(response)
                val dataResp = jsonObject.getJSONObject("data")
                //商品信息
                val detailsJsonData = dataResp.getString("details")
                val detailsResp = Gson().fromJson(detailsJsonData, ProductDetailsResp::class.java)
                setProductDetails(detailsResp)//设置信息
                //商品评论
                val commentJsonDataResp = dataResp.getJSONObject("comment")
                val count = commentJsonDataResp.getInt("count")
                val commentListJsonData = commentJsonDataResp.getString("comment_list")
                val commentListType = object : TypeToken<List<CommentResp>>() {}.type
                // Gson builds a List target as an ArrayList, which the cast relies on.
                val commentList = Gson().fromJson<List<CommentResp>>(commentListJsonData, commentListType) as ArrayList<CommentResp>
                setCommentInfo(count, commentList)
                isCollect = dataResp.getInt("is_collect")
                setCollectInfo()
            }

            override fun onRequestFinish() {
                findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.VISIBLE
                hideLoading()
            }

            override fun onRequestError(response: String) {}
        })
    }

    /**
     * 收藏
     */
    fun onCollectAction() {
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        // The product id is sent as return_id. The same request is used in both directions, and on
        // success isCollect flips between 1 and 0 and the icon is redrawn.
        params["return_id"] = getPId().toString()
        onRequestAction(HttpUrls.SHOP_COLLECT_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                if (isCollect == 1) {
                    isCollect = 0
                } else {
                    isCollect = 1
                }
                setCollectInfo()
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {}
        })
    }

    /**
     * 添加购物车
     */
    fun onAddCarAction(specId: Int, num: Long) {
        // specId and num come from the buy dialog. Success only shows the server message and
        // changes no local state.
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["product_id"] = getPId().toString()
        params["spec_id"] = specId.toString()
        params["num"] = num.toString()
        onRequestAction(HttpUrls.CAR_ADD_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {}
        })
    }

    /**
     * 生命周期======================================================================================
     */
    override fun getLayoutId(): Int {
        return R.layout.act_shop_details
    }

    override fun onDestroy() {
        super.onDestroy()
        // Outstanding requests are cancelled after the superclass teardown. UMShareAPI's instance
        // for this activity is then released.
        onCancelRequest()
        UMShareAPI.get(this).release()
    }
}
