/*
 * Builds a shop home tab that finds the user's district, then loads a paged shop home feed for
 * that district into a two-column product grid. The grid's header holds a banner, a paged category
 * grid, promo images and ad hotspots. Showing the tab or tapping the location area asks for
 * fine-location permission, and a single-shot location fix sets mCityName. onLoadShopDataAction
 * then posts the city and page: page 1 rebuilds the tabs, the header and the list, while later
 * pages only append products. The unread message count is shared through SPUtils and a
 * "refreshMsg" broadcast, which the nested receiver turns into a badge dot.
 */
package com.valtavia.materials.ui.fragment.tab

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.badgeview.BGABadgeRelativeLayout

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.androidkun.xtablayout.XTabLayout
import com.gcssloop.widget.PagerGridLayoutManager
import com.gcssloop.widget.PagerGridSnapHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.utils.HttpUtils
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.adapter.shop.ShopGrideAdapter
import com.valtavia.materials.adapter.shop.TabShopNavigationAdapter
import com.valtavia.materials.app.Apps
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.config.Configs
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.BannerResp
import com.valtavia.materials.http.resp.BrandResp
import com.valtavia.materials.http.resp.ProductResp
import com.valtavia.materials.http.resp.ShopAdvertiseResp
import com.valtavia.materials.ui.act.shop.ShopDetailsAct
import com.valtavia.materials.ui.act.shop.ShopImgListAct
import com.valtavia.materials.ui.act.shop.ShopListAct
import com.valtavia.materials.ui.act.shop.ShopSalesAct
import com.valtavia.materials.ui.act.shop.ShopSearchAct
import com.valtavia.materials.ui.act.user.CouponListAct
import com.valtavia.materials.ui.act.user.RechargeAct
import com.valtavia.materials.ui.act.user.UserMessageAct
import com.valtavia.materials.utils.helper.BannerHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer

import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONObject

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Serves as page listener for the category grid's cursor dots, as location listener for the city
 * fix, and as EasyPermissions callback for the location permission prompt.
 */
class TabShopFragmentNew : ProFragment(),
    PagerGridLayoutManager.PageListener,
    AMapLocationListener,
    EasyPermissions.PermissionCallbacks {

    /**
     * xBanner, rvBrand and the header image and hotspot views are assigned in setHeaderView, so
     * they stay null until initShopRecyclerView has run.
     */
    var xBanner: XBanner? = null
    var rvBrand: RecyclerView? = null
    var mLocationClient: AMapLocationClient? = null
    var mAdapter: ShopGrideAdapter? = null
    /**
     * Mirrors the XTabLayout tabs one to one, with a locally added entry of id 0 at index 0, so a
     * tab position indexes straight into this list.
     */
    var mTabList: ArrayList<BrandResp>? = null
    var mNavigationAdapter: TabShopNavigationAdapter? = null
    var mLayoutManager: PagerGridLayoutManager? = null
    /**
     * Page number sent to the server; 1 means a full refresh that also rebuilds the header.
     */
    var mPage = 1
    /**
     * One inflated dot view per page of the category grid, in page order, so onPageSelect can map
     * a page index to its dot.
     */
    var mCursorItems: ArrayList<View>? = null
    var imgRecharge: ImageView? = null
    var vCoupon: View? = null
    var vRecharge: View? = null
    var vProduct: View? = null
    var imgNews: ImageView? = null
    var imgCZ: ImageView? = null
    var mReceiver: JPushReceiver? = null
    /**
     * Set by each page-1 response; the product hotspot click reads its ad_list, so it stays null
     * until a page 1 has loaded.
     */
    var mAdvertiseResp: ShopAdvertiseResp? = null
    /**
     * Taken from getLocationCityName() when the fragment is constructed. While it is empty,
     * onVisibleToUser and onLoadShopDataAction start the permission and location flow instead of
     * loading.
     */
    var mCityName: String = getLocationCityName()


    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_home_tab_shop_new
    }

    override fun initView() {
        initTabLayout()
        initRefreshLayout()

        // Must run before initBanner and initProductBrandRecyclerView, because it inflates the
        // header and assigns xBanner and rvBrand, which those two dereference with !!.
        initShopRecyclerView()
        initNestedScrollView()
        initBanner()

        // 商品分类
        initProductBrandRecyclerView()

        // The receiver keeps the message badge layout and is registered for the "refreshMsg"
        // action here; onDestroy unregisters it.
        mReceiver = JPushReceiver(requireView().findViewById(R.id.msg_layout))
        requireContext().registerReceiver(mReceiver, IntentFilter("refreshMsg"))
    }

    override fun initListener() {
        // 定位
        requireView().findViewById<LinearLayout>(R.id.location_layout).setOnClickListener {
            getPermissions()
        }

        // 搜索
        requireView().findViewById<LinearLayout>(R.id.search_layout).setOnClickListener {
            onIntent(ShopSearchAct::class.java)
        }

        // 消息
        requireView().findViewById<BGABadgeRelativeLayout>(R.id.msg_layout).setOnClickListener {
            // Zeroes the stored unread count and broadcasts "refreshMsg", so the receiver hides
            // the badge before the message screen opens.
            SPUtils.put(Configs.BaseKey.UNREAD_NUM, 0)
            requireContext().sendBroadcast(Intent("refreshMsg"))
            onIntent(UserMessageAct::class.java)
        }

        vCoupon!!.setOnClickListener {
            onIntent(CouponListAct::class.java)
        }

        vRecharge!!.setOnClickListener {
            onIntent(RechargeAct::class.java)
        }

        // This hotspot is only made visible once a page-1 response has set mAdvertiseResp with a
        // "3" jump code.
        vProduct!!.setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable("imgList", mAdvertiseResp!!.ad_list as ArrayList<BannerResp>)
            onIntent(ShopImgListAct::class.java, bundle)
        }

        imgNews!!.setOnClickListener {
            val bundle = Bundle()
            // Type 2 opens the sales screen for the first bottom promo image and type 3 opens it
            // for the second; both pass the current city.
            bundle.putInt("type", 2)
            bundle.putString("cityName", mCityName)
            onIntent(ShopSalesAct::class.java, bundle)
        }

        imgCZ!!.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 3)
            bundle.putString("cityName", mCityName)
            onIntent(ShopSalesAct::class.java, bundle)
        }

        // The delayed scrollToPosition(0) jumps to the top after 500 ms, so the list ends at
        // position 0 even if the smooth scroll has not finished by then.
        requireView().findViewById<ImageView>(R.id.img_return_top).setOnClickListener {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).postDelayed({
                requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
            }, 500)
        }
    }

    /**
     * Each time the tab becomes visible, the badge is resynced from SPUtils. With no city the
     * location flow starts; otherwise the city label is set, and page 1 loads only when the
     * product list is still empty, so returning to the tab does not reload it.
     */
    override fun onVisibleToUser() {
        super.onVisibleToUser()

        isShowPointBadge()

        HHLog.w("当前城市：$mCityName")
        if (mCityName.isEmpty()) {
            getPermissions()
        } else {
            requireView().findViewById<MediumTextView>(R.id.text_city).text = mCityName
            if (mAdapter!!.data.size == 0) {
                showLoading("")
                mPage = 1
                onLoadShopDataAction()
            }
        }
    }

    /**
     * 检查是否有位置权限
     */
    private fun hasLocationAndContactsPermissions(): Boolean {
        // Checks only ACCESS_FINE_LOCATION.
        return EasyPermissions.hasPermissions(
            requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    /**
     * 位置权限回调
     */
    @AfterPermissionGranted(9999)
    private fun getPermissions() {
        // EasyPermissions calls this method again through @AfterPermissionGranted(9999) once
        // request 9999 is granted, and onPermissionsGranted also calls initLocation, so a granted
        // prompt leads to a location request.
        if (hasLocationAndContactsPermissions()) {
            initLocation()
        } else {
            EasyPermissions.requestPermissions(
                this, "申请权限", 9999, Manifest.permission.ACCESS_FINE_LOCATION
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the system result to EasyPermissions, which then dispatches to
        // onPermissionsGranted, onPermissionsDenied and the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        initLocation()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        showToast("请求权限失败")
        // Ends a pull-to-refresh that reached the permission prompt through onLoadShopDataAction,
        // since no load follows a denial.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
    }

    /**
     * The client is built only once, bound to the application context and set to high accuracy
     * with a single fix per start; later calls just restart it through onStartLocationAction.
     */
    private fun initLocation() {
        showLoading("")
        //初始化client
        if (mLocationClient == null) {
            mLocationClient = AMapLocationClient(Apps.getApp())
            mLocationClient!!.setLocationListener(this)
            val locationOption = AMapLocationClientOption()
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            // With this flag, each start delivers one result to onLocationChanged and the client
            // then stops.
            locationOption.isOnceLocation = true
            mLocationClient!!.setLocationOption(locationOption)
        }
        onStartLocationAction()
    }

    /**
     * XTabLayout 当前tab选择监听
     */
    private fun initTabLayout() {
        // Every selected tab at once reselects tab 0, so the bar always rests on the first entry.
        // Any other tab acts as a button that opens ShopListAct with its id. Reselecting tab 0
        // fires this listener again with position 0, which does nothing.
        mTabList = ArrayList()
        requireView().findViewById<XTabLayout>(R.id.xTabLayout).tabMode = XTabLayout.MODE_SCROLLABLE
        requireView().findViewById<XTabLayout>(R.id.xTabLayout)
            .addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: XTabLayout.Tab) {
                    val position = tab.position
                    requireView().findViewById<XTabLayout>(R.id.xTabLayout).getTabAt(0)!!.select()
                    if (position != 0) {
                        val resp = mTabList!![position]
                        val bundle = Bundle()
                        bundle.putInt("typeId", resp.id)
                        bundle.putString("cityName", mCityName)
                        onIntent(ShopListAct::class.java, bundle)
                    }
                }

                override fun onTabUnselected(tab: XTabLayout.Tab) {}
                override fun onTabReselected(tab: XTabLayout.Tab) {}
            })
    }

    private fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
        // Refresh resets to page 1. Load-more advances mPage before loading, and onRequestError
        // undoes that step if the request fails.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            mPage = 1
            onLoadShopDataAction()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            mPage++
                onLoadShopDataAction()
            }
    }

    /**
     * 初始化Banner
     */
    private fun initBanner() {
        xBanner!!.setPageTransformer(Transformer.Default) //横向布局
        // Slides take 1000 ms to change and auto-play every 3000 ms.
        xBanner!!.setPageChangeDuration(1000)
        xBanner!!.setAutoPalyTime(3000)
        xBanner!!.setSlideScrollMode(1)
        xBanner!!.setAllowUserScrollable(true)
        xBanner!!.setAutoPlayAble(true)
        xBanner!!.setPointsIsVisible(true)
        xBanner!!.setPointPosition(2) //指示器位置
        // The banner models are the BannerResp list passed to setBannerData on page 1, which the
        // casts here and in the click listener rely on.
        xBanner!!.loadImage { _, model, view, _ ->
            val resp = model as BannerResp
            ImageUtil.getInstance().loadImage(context, view as ImageView, resp.imgurl)
        }
        xBanner!!.setOnItemClickListener { _, model, _, _ ->
            val resp = model as BannerResp
            // A click passes the banner's link type and url to BannerHelper, which decides the
            // action.
            BannerHelper(context).startAction(resp.linktype, resp.url)
        }
    }

    private fun initNestedScrollView() {

    }

    /**
     * Lays categories out on a horizontally paged grid of 2 × 5 = 10 entries per page, so 23
     * categories give 3 pages. Page count and current page are reported to onPageSizeChanged and
     * onPageSelect, which draw the cursor dots.
     */
    private fun initProductBrandRecyclerView() {
        //实例化布局管理器
        mLayoutManager = PagerGridLayoutManager(
            2, 5,
            PagerGridLayoutManager.HORIZONTAL
        )
        //设置页面变化监听器
        mLayoutManager!!.setPageListener(this)
        rvBrand!!.layoutManager = mLayoutManager
        // The snap helper settles swipes on page boundaries, so the visible page matches the
        // selected dot.
        val pageSnapHelper = PagerGridSnapHelper()
        pageSnapHelper.attachToRecyclerView((rvBrand)!!)
        mNavigationAdapter = TabShopNavigationAdapter(rvBrand!!)
        rvBrand!!.adapter = mNavigationAdapter
        rvBrand!!.itemAnimator = DefaultItemAnimator()
        // Tapping a category opens ShopListAct for its id in the current city, the same target as
        // a non-first tab.
        mNavigationAdapter!!.setOnItemChildClickListener { _, _, position ->
            val resp = mNavigationAdapter!!.data[position]
            val bundle = Bundle()
            bundle.putInt("typeId", resp.id)
            bundle.putString("cityName", mCityName)
            onIntent(ShopListAct::class.java, bundle)
        }
    }

    /**
     * 初始化店铺列表
     */
    private fun initShopRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(context, 2)
        mAdapter = (ShopGrideAdapter(requireView().findViewById(R.id.recyclerView)))
        // The RecyclerView gets the adapter's header-and-footer wrapper, not the adapter itself,
        // so the header added in setHeaderView shows above the products.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter!!.headerAndFooterAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()

        // Two child views share this listener: itemLayout opens product details by pId, and
        // ad_layout opens a product list by adPId in the current city.
        mAdapter!!.setOnItemChildClickListener { _, view, position ->
            val resp = mAdapter!!.data[position]
            if (view.id == R.id.itemLayout) {
                val bundle = Bundle()
                bundle.putInt("pId", resp.id)
                onIntent(ShopDetailsAct::class.java, bundle)
            } else if (view.id == R.id.ad_layout) {
                val bundle = Bundle()
                bundle.putInt("adPId", resp.id)
                bundle.putString("cityName", mCityName)
                onIntent(ShopListAct::class.java, bundle)
            }
        }
        setHeaderView()
    }

    /**
     * 设置头部部分
     */
    @SuppressLint("InflateParams")
    private fun setHeaderView() {
        // Inflated with no parent and handed to the adapter as a header; every header view below
        // is looked up in this view, not in the fragment root.
        val view = View.inflate(context, R.layout.fragment_home_tab_shop_header, null)
        xBanner = view.findViewById(R.id.xbanner)
        rvBrand = view.findViewById(R.id.rv_left)

        // 设有活动区域比例
        val layout: RelativeLayout = view.findViewById(R.id.activity_layout)
        // Sizes the activity area to full screen width at a 750:220 ratio; for a width of 1080 the
        // height is 1080 * 220 / 750 = 316 after integer division.
        val width: Int = Apps.getPhoneWidth()
        val lp = layout.layoutParams
        lp.width = width
        lp.height = width * 220 / 750
        layout.layoutParams = lp

        imgRecharge = view.findViewById(R.id.img_recharge)
        vCoupon = view.findViewById(R.id.vCoupon)
        vRecharge = view.findViewById(R.id.vRecharge)
        vProduct = view.findViewById(R.id.vProduct)
        imgNews = view.findViewById(R.id.img_news)
        imgCZ = view.findViewById(R.id.img_cz)
        mAdapter!!.addHeaderView(view)
    }

    /**
     * 更新首页消息通知提示
     */
    private fun isShowPointBadge() {
        // The count is stored in SPUtils under UNREAD_NUM, written by each page-1 response and
        // zeroed by the message click; any positive value shows a plain dot, not a number.
        val msgNum = SPUtils.get(Configs.BaseKey.UNREAD_NUM, 0) as Int
        if (msgNum > 0) {
            requireView().findViewById<BGABadgeRelativeLayout>(R.id.msg_layout).showCirclePointBadge()
        } else {
            requireView().findViewById<BGABadgeRelativeLayout>(R.id.msg_layout).hiddenBadge()
        }
    }

    private fun onStartLocationAction() {
        showLoading("")
        // Stopping before starting makes the single-shot client begin a fresh request even if one
        // is still running; with no client nothing happens.
        if (mLocationClient != null) {
            mLocationClient!!.stopLocation()
            mLocationClient!!.startLocation()
        }
    }

    /**
     * Rebuilds the tabs in list order; a null list leaves the current tabs. The scroll back to the
     * left is posted so it runs after the new tabs are laid out.
     */
    private fun setTabDataList(list: ArrayList<BrandResp>?) {
        if (list != null) {
            requireView().findViewById<XTabLayout>(R.id.xTabLayout).removeAllTabs()
            for (item in list) {
                requireView().findViewById<XTabLayout>(R.id.xTabLayout).addTab(
                    requireView().findViewById<XTabLayout>(R.id.xTabLayout).newTab().setText(
                        item.title
                    )
                )
            }
            // 滚动回最左侧
            requireView().findViewById<XTabLayout>(R.id.xTabLayout).post {
                requireView().findViewById<XTabLayout>(R.id.xTabLayout).scrollTo(
                    0,
                    0
                )
            }
        }
    }

    /**
     * With no city, nothing is requested and the location flow runs instead; a successful fix
     * calls back here with page 1.
     */
    private fun onLoadShopDataAction() {
        if (mCityName.isEmpty()){
            getPermissions()
            return
        }
        val map = HashMap<String, String>()
        // The body carries uid, token, city name and page number.
        map["uid"] = uId.toString()
        map["token"] = token
        map["city_name"] = mCityName
        map["page"] = mPage.toString()
        onRequestAction(
            HttpUrls.SHOP_HOME_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    val responseData = JSONObject(response).getJSONObject("data")
                    // Only page 1 rebuilds the header parts; every page reads hot_flag for the
                    // products.
                    if (mPage == 1) {
                        // 导航数据
                        val tabList: List<BrandResp> = Gson().fromJson(
                            responseData.getString("topnav"),
                            object : TypeToken<List<BrandResp>>() {}.type
                        )
                        // The first entry, with id 0, is added locally so tab positions match
                        // mTabList indexes and tab 0 is the one the bar rests on.
                        mTabList!!.clear()
                        val brandResp = BrandResp()
                        brandResp.id = 0
                        brandResp.title = "精选"
                        mTabList!!.add(brandResp)
                        mTabList!!.addAll(tabList)
                        setTabDataList(mTabList)

                        // Banner数据
                        val bannerList: List<BannerResp> = Gson().fromJson(
                            responseData.getString("banner"),
                            object : TypeToken<List<BannerResp?>?>() {}.type
                        )
                        xBanner!!.setBannerData(bannerList)
                        // 导航栏二级分类
                        val navigationList: List<BrandResp> = Gson().fromJson(
                            responseData.getString("navigation_self"),
                            object : TypeToken<List<BrandResp?>?>() {}.type
                        )
                        mNavigationAdapter!!.setData(navigationList)
                        // 消息通知
                        var hotAdList = Gson().fromJson<List<BannerResp>>(
                            responseData.getString("rechange_bot_ad"),
                            object : TypeToken<List<BannerResp?>?>() {}.type
                        )
                        if (hotAdList == null) {
                            hotAdList = ArrayList()
                        }
                        // The first promo entry fills imgNews and the second fills imgCZ; with
                        // fewer entries, the missing images keep what they showed before, and a
                        // null parse counts as empty.
                        if (hotAdList.size > 0) {
                            val resp = hotAdList[0]
                            ImageUtil.getInstance().loadImage(context, imgNews, resp.imgurl)
                        }
                        if (hotAdList.size > 1) {
                            val resp = hotAdList[1]
                            ImageUtil.getInstance().loadImage(context, imgCZ, resp.imgurl)
                        }

                        // 是否显示消息通知
                        val unReadNum = responseData.optInt("msg_num")
                        // The server's unread count is stored and broadcast, so the receiver
                        // updates the badge dot.
                        SPUtils.put(Configs.BaseKey.UNREAD_NUM, unReadNum)
                        requireContext().sendBroadcast(Intent("refreshMsg"))

                        // 充值广告
                        val resp = Gson().fromJson(
                            responseData.getString("chongzhi_ad"),
                            BannerResp::class.java
                        )

                        // 新品广告
                        mAdvertiseResp = Gson().fromJson(
                            responseData.getString("new_product_ad"),
                            ShopAdvertiseResp::class.java
                        )

                        // 显示
                        ImageUtil.getInstance()
                            .loadImage(context, imgRecharge, mAdvertiseResp!!.img)
                        val list = mAdvertiseResp!!.jump
                        // All three hotspots are hidden first so codes from an earlier refresh do
                        // not linger. Then "1" shows coupon, "2" recharge and "3" product,
                        // skipping null and other codes: ["1","3"] shows coupon and product. An
                        // empty jump list also hides the ad image.
                        vCoupon!!.visibility = View.GONE
                        vRecharge!!.visibility = View.GONE
                        vProduct!!.visibility = View.GONE
                        if (list.size > 0) {
                            imgRecharge!!.visibility = View.VISIBLE
                            for (i in list.indices) {
                                val code = list[i]
                                if (code == null) {
                                    continue
                                }
                                when (code) {
                                    "1" -> {
                                        vCoupon!!.visibility = View.VISIBLE
                                    }
                                    "2" -> {
                                        vRecharge!!.visibility = View.VISIBLE
                                    }
                                    "3" -> {
                                        vProduct!!.visibility = View.VISIBLE
                                    }
                                }
                            }
                        } else {
                            imgRecharge!!.visibility = View.GONE
                        }
                    }
                    // 热卖数据
                    val productList = Gson().fromJson<List<ProductResp>>(
                        responseData.getString("hot_flag"),
                        object : TypeToken<List<ProductResp?>?>() {}.type
                    ) ?: ArrayList()
                    // An empty hot_flag list ends paging, so load-more shows no more data; on page
                    // 1 it also empties the product list through setData.
                    if (productList.size == 0) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                    }
                    // Page 1 replaces the products and later pages append to them.
                    if (mPage == 1) {
                        // 热卖商品
                        mAdapter!!.setData(productList)
                    } else {
                        mAdapter!!.addMoreData(productList)
                        mAdapter!!.notifyDataSetChanged()
                    }
                }

                override fun onRequestError(response: String) {
                    // Steps back after a failed later page, so the next load-more asks for the
                    // same page again.
                    if (mPage > 1) mPage--
                }
                override fun onRequestFinish() {
                    // Clears the loading dialog and ends both the refresh and load-more
                    // indicators.
                    hideLoading()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                }
            })
    }

    // 定位回调
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            // An errorCode of 0 means success. Any other code is logged and ends the loading and a
            // pending pull-to-refresh, and the city and data stay unchanged.
            if (amapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {
                //定位成功回调信息，设置相关消息
                amapLocation.locationType //获取当前定位结果来源，如网络定位结果，详见定位类型表
                amapLocation.accuracy //获取精度信息
                val df =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                df.format(Date(amapLocation.time)) //定位时间
                // The district becomes the city that is sent to the server, shown in the label and
                // passed to saveLocationCityName. Page 1 then loads, and its finish hides the
                // loading dialog shown in initLocation.
                mCityName = amapLocation.district
                requireView().findViewById<MediumTextView>(R.id.text_city).text = mCityName

                saveLocationCityName(mCityName)

                HHLog.w("定位成功，当前城市：$mCityName，开始加载数据")
                mPage = 1
                onLoadShopDataAction()
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e(
                    "AmapError",
                    "location Error, ErrCode:${amapLocation.errorCode}, errInfo:${amapLocation.errorInfo}"
                )
                hideLoading()
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            }
        }
    }

    /**
     *
     * @param pageSize 一共有多少页
     */
    override fun onPageSizeChanged(pageSize: Int) {
        HHLog.w("总页数：$pageSize")
        // A page count of zero leaves the existing dots untouched.
        if (pageSize == 0){
            return
        }
        if (mCursorItems == null) {
            mCursorItems = ArrayList()
        }
        mCursorItems!!.clear()
        // Dots are rebuilt inside the block given to HttpUtils.runOnUiThread, and mCursorItems is
        // refilled there after being cleared above. The first dot starts selected, matching page
        // 0.
        HttpUtils.runOnUiThread {
            requireView().findViewById<LinearLayout>(R.id.cursor_layout).removeAllViews()
            for (i in 0 until pageSize) {
                val cursorView = LayoutInflater.from(context)
                    .inflate(R.layout.fragment_home_tab_shop_navigation_cursor_item, null)
                val selectImage: ImageView = cursorView.findViewById(R.id.img_cursor_select)
                val normalImage: ImageView = cursorView.findViewById(R.id.img_cursor_normal)

                requireView().findViewById<LinearLayout>(R.id.cursor_layout).addView(cursorView)
                mCursorItems!!.add(cursorView)

                if (i == 0) {
                    selectImage.visibility = View.VISIBLE
                    normalImage.visibility = View.GONE
                } else {
                    selectImage.visibility = View.GONE
                    normalImage.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * @param pageIndex 当前第几页
     */
    override fun onPageSelect(pageIndex: Int) {
        HHLog.w("当前页数：$pageIndex")
        // Before the first page count arrives there are no dots to update.
        if (mCursorItems == null) {
            return
        }
        val size = mCursorItems!!.size
        // Exactly the dot at pageIndex shows its selected image; an index past the last dot leaves
        // every dot in the normal state.
        for (i in 0 until size) {
            val view = mCursorItems!![i]
            val selectImage: ImageView = view.findViewById(R.id.img_cursor_select)
            val normalImage: ImageView = view.findViewById(R.id.img_cursor_normal)
            if (i == pageIndex) {
                selectImage.visibility = View.VISIBLE
                normalImage.visibility = View.GONE
            } else {
                selectImage.visibility = View.GONE
                normalImage.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Re-reads the stored count on every "refreshMsg" broadcast, ignoring the intent's content,
     * and shows or hides the dot on the layout it was given.
     */
    class JPushReceiver(msgLayout: BGABadgeRelativeLayout) : BroadcastReceiver() {
        var mPointBadgeLayout: BGABadgeRelativeLayout = msgLayout
        override fun onReceive(context: Context?, intent: Intent?) {
            val unreadNum = SPUtils.get(Configs.BaseKey.UNREAD_NUM, 0) as Int
            HHLog.d("需要更新首页消息通知提示${unreadNum}")
            if (unreadNum > 0) {
                mPointBadgeLayout.showCirclePointBadge()
            } else {
                mPointBadgeLayout.hiddenBadge()
            }
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun initData() {

    }

    override fun onStop() {
        super.onStop()
        // Stops any pending fix when the fragment stops; onVisibleToUser or the location tap can
        // start it again.
        if (mLocationClient != null) {
            mLocationClient!!.stopLocation()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending requests, frees the location client and unregisters the receiver that
        // was registered in initView.
        onCancelRequest()
        if (mLocationClient != null) {
            mLocationClient!!.onDestroy()
        }
        requireContext().unregisterReceiver(mReceiver)
    }
}
