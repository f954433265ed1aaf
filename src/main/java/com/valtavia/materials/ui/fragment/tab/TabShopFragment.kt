/*
 * Builds the shop home tab: a collapsing toolbar with city, search and message badge, a banner, a
 * five-column brand grid, a promotional image, a discount list and a two-column recommended grid,
 * all filled from one shop-home request. initView wires the widgets and registers the badge
 * receiver, and initData sets the city and starts the load. A load needs a non-empty city name.
 * When the name is empty, the fragment asks for fine-location permission or starts a one-shot AMap
 * fix, and that fix's callback stores the district and loads again. The unread-message count lives
 * in SPUtils, and the "refreshMsg" broadcast tells JPushReceiver to redraw the badge from it.
 */
package com.valtavia.materials.ui.fragment.tab

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.bingoogolapple.badgeview.BGABadgeRelativeLayout
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.valtavia.materials.R
import com.valtavia.materials.adapter.shop.ShopAdapter
import com.valtavia.materials.adapter.shop.ShopDiscountAdapter
import com.valtavia.materials.adapter.shop.TabShopNavigationAdapter
import com.valtavia.materials.app.Apps
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.config.Configs
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.BannerResp
import com.valtavia.materials.http.resp.BrandResp
import com.valtavia.materials.http.resp.ProductResp
import com.valtavia.materials.ui.act.CheckAddressAct
import com.valtavia.materials.ui.act.shop.ShopDetailsAct
import com.valtavia.materials.ui.act.shop.ShopDiscountAct
import com.valtavia.materials.ui.act.shop.ShopSearchAct
import com.valtavia.materials.ui.act.tab.HomeTabAct
import com.valtavia.materials.ui.act.user.UserMessageAct
import com.valtavia.materials.utils.helper.BannerHelper
import com.stx.xhb.androidx.transformers.Transformer

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_home_tab_shop.*

import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

/**
 * @Description Shop Fragment
 */
class TabShopFragment : ProFragment(), AMapLocationListener {

    /**
     * City shown in the toolbar. onLoadShopDataAction only checks that it is non-empty; it is not
     * put into the request arguments.
     */
    var mCityName: String = getLocationCityName()

    /**
     * Created once by initLocation and reused afterwards. onStop stops it and onDestroy destroys
     * it.
     */
    var mLocationClient: AMapLocationClient? = null

    var mNavigationAdapter: TabShopNavigationAdapter? = null

    var mAdapter: ShopAdapter? = null

    var mDiscountAdapter: ShopDiscountAdapter? = null

    /**
     * Promotional ad parsed from the last response's "type_ad". While it is null the image is
     * hidden and taps on it are ignored.
     */
    var mHotAdBanner: BannerResp? = null

    /**
     * Registered in initView and unregistered in onDestroy, both against the fragment's context.
     */
    var mReceiver: JPushReceiver? = null

    override fun getRootLayoutResID(): Int = R.layout.fragment_home_tab_shop

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun initView() {
        toolbar_layout.setPadding(0, getStatusBarHeight(), 0, 0)

        // Hidden until the first load answers. A success shows it, and so does a failure, so the
        // user can pull to load again.
        smartRefreshLayout.visibility = View.GONE

        //CollapsingToolbarLayout
        initCollapsingToolbarLayout()
        //初始化Refresh组件
        initRefreshLayout()
        //初始化Banner
        initBanner()
        //初始化Tab
        initBrandRecyclerView()
        //初始化广告图
        initAdvertiseImageView()
        //折扣商品列表
        initDiscountRecyclerView()
        //商品列表
        initRecommendRecyclerView()
        //初始化NestedScrollView
        initNestedScrollView()

        // The receiver gets msg_layout directly, so it can toggle the badge without calling back
        // into the fragment.
        mReceiver = JPushReceiver(msg_layout)
        context!!.registerReceiver(mReceiver, IntentFilter("refreshMsg"))
    }

    override fun initListener() {
        location_layout.setOnClickListener {
            // Request code 7777 is the permission asked from this tap and 8888 is the city picker.
            // Both onPermissionsGranted and onPermissionsDenied go on to the picker for 7777, so a
            // denial still lets the user choose a city by hand.
            if (hasLocationAndContactsPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                onIntentForResult(CheckAddressAct::class.java, null, 8888)
            } else {
                EasyPermissions.requestPermissions(this, "申请打开位置权限", 7777, Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }
        search_layout.setOnClickListener {
            onIntent(ShopSearchAct::class.java)
        }
        msg_layout.setOnClickListener {
            // Zeroing the stored count before broadcasting makes JPushReceiver hide the badge,
            // because it reads the count back from SPUtils.
            SPUtils.put(Configs.BaseKey.UNREAD_NUM, 0)
            //发送广播,通知更新是否需要显示通知图标
            context!!.sendBroadcast(Intent("refreshMsg"))
            onIntent(UserMessageAct::class.java)
        }
        discount_layout.setOnClickListener {
            val bundle = Bundle()
            //折扣标签
            bundle.putString("label", "7")
            bundle.putString("title", "折扣区")
            onIntent(ShopDiscountAct::class.java, bundle)
        }
        img_ad.setOnClickListener {
            // Ignores taps that come before any response has supplied an ad.
            val ad = mHotAdBanner ?: return@setOnClickListener
            BannerHelper(context).startAction(ad.linktype, ad.url)
        }
    }

    override fun initData() {
        HHLog.w("当前城市：" + mCityName)
        // Overwrites the stored city with a fixed name before reading it back. The line logged
        // above therefore shows the value from before, and the load below always sees a non-empty
        // city.
        saveLocationCityName("西昌市")
        mCityName = getLocationCityName()
        text_city.text = mCityName
        showLoading("")
        onLoadShopDataAction()
    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
        isShowPointBadge()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a picker result with result code 9999 changes the city. Any other result leaves it
        // as it is. Missing extras return early, and a missing "cityName" throws on the non-null
        // assertion.
        if (requestCode == 8888) {
            if (resultCode == 9999) {
                val extras = data!!.extras ?: return
                val cityName = extras.getString("cityName")!!
                //保存城市名
                saveLocationCityName(cityName)
                mCityName = cityName
                text_city.text = cityName
                showLoading("")
                onLoadShopDataAction()
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            // 9999 is the permission request made by onLoadShopDataAction when no city is known.
            // Granting starts a location fix; denying falls back to the fixed default city so the
            // load can go ahead.
            9999 -> {
                initLocation()
            }
            7777 -> {
                onIntentForResult(CheckAddressAct::class.java, null, 8888)
            }
            else -> {
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            9999 -> {
                saveLocationCityName("西昌市")
                mCityName = getLocationCityName()
                text_city.text = mCityName
                showLoading("")
                onLoadShopDataAction()
            }
            7777 -> {
                onIntentForResult(CheckAddressAct::class.java, null, 8888)
            }
            else -> {
            }
        }
    }

    private fun initLocation() {
        showLoading("")
        // The client is built only on the first call; later calls just restart it. One-shot mode
        // delivers a single fix for each start.
        if (mLocationClient == null) {
            mLocationClient = AMapLocationClient(Apps.getApp())
            mLocationClient!!.setLocationListener(this)

            val option = AMapLocationClientOption()
            option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            option.isOnceLocation = true
            mLocationClient!!.setLocationOption(option)
        }
        onStartLocationAction()
    }

    private fun initCollapsingToolbarLayout() {
        // A zero duration makes the scrim switch at once instead of fading.
        collapsing_toolbar.scrimAnimationDuration = 0
        // i is the vertical offset: 0 when fully expanded, negative while scrolled. With a
        // totalScrollRange of 300, i = -300 takes the collapsed branch (white scrim, dark icons),
        // and i = -150 takes the last branch, which looks the same as expanded.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
            when {
                i == 0 -> {//展开状态
                    collapsing_toolbar.setContentScrim(null)
                    //透明时，工具栏图标和文字换成白色
                    setToolBarOpenStatus()
                }
                Math.abs(i) >= appBarLayout.totalScrollRange -> {//折叠状态
                    collapsing_toolbar.setContentScrimColor(Color.parseColor("#ffffff"))
                    //有颜色时，工具栏图标和文字换成深色
                    setToolBarCloseStatus()
                }
                else -> {
                    collapsing_toolbar.setContentScrim(null)
                    setToolBarOpenStatus()
                }
            }
        })
    }

    /**
     * White icons and text, used while there is no scrim and the toolbar sits over the banner.
     */
    fun setToolBarOpenStatus() {
        img_location.setImageResource(R.mipmap.pic_shop_location_white)
        text_city.setTextColor(ContextCompat.getColor(context!!, R.color.white))
        img_msg.setImageResource(R.mipmap.pic_msg_white)
    }

    fun setToolBarCloseStatus() {
        img_location.setImageResource(R.mipmap.pic_shop_location)
        text_city.setTextColor(ContextCompat.getColor(context!!, R.color.black))
        img_msg.setImageResource(R.mipmap.pic_msg_gray)
    }

    private fun initRefreshLayout() {
        // Only pull-to-refresh is used, which re-runs the whole home request; the page has no
        // paging.
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setOnRefreshListener {
            onLoadShopDataAction()
        }
    }

    private fun initBanner() {
        xbanner.setPageTransformer(Transformer.Default)
        // Durations are in milliseconds: each page change animates over 1000 ms and autoplay
        // advances every 3000 ms.
        xbanner.setPageChangeDuration(1000)
        xbanner.setAutoPalyTime(3000)
        xbanner.setSlideScrollMode(1)
        xbanner.setAllowUserScrollable(true)
        xbanner.setAutoPlayAble(true)

        xbanner.setPointsIsVisible(true)
        xbanner.setPointPosition(1)

        // Every page model is a BannerResp, because the load callback passes the parsed banner
        // list to setBannerData.
        xbanner.loadImage { banner, model, view, position ->
            model as BannerResp
            ImageUtil.getInstance().loadImage(context, view as ImageView, model.imgurl)
        }
        xbanner.setOnItemClickListener { banner, model, view, position ->
            model as BannerResp
            BannerHelper(context).startAction(model.linktype, model.url)
        }
    }

    private fun setTabDataList(list: ArrayList<BrandResp>) {
    }

    private fun initBrandRecyclerView() {
        rv_left.setHasFixedSize(true)
        rv_left.isNestedScrollingEnabled = false
        rv_left.isFocusableInTouchMode = false
        // Five columns. The load callback supplies at most nine brands plus the "全部" entry, so the
        // grid is at most two full rows.
        rv_left.layoutManager = GridLayoutManager(context, 5)
        mNavigationAdapter = TabShopNavigationAdapter(rv_left)
        rv_left.adapter = mNavigationAdapter
        rv_left.itemAnimator = DefaultItemAnimator()
        mNavigationAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {

            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                val brandResp = mNavigationAdapter!!.data[position]
                // id -1 marks the entry the load callback appends. Instead of opening a list, it
                // switches the host HomeTabAct to page index 1, so this cast needs the fragment to
                // be hosted by HomeTabAct.
                if (brandResp.id == -1) {
                    (context as HomeTabAct).setCurrentItemIndex(1)
                    return
                }

                val bundle = Bundle()
                bundle.putSerializable("brand", brandResp)
                bundle.putString("title", "商品列表")
                onIntent(ShopDiscountAct::class.java, bundle)
            }
        })
    }

    private fun initAdvertiseImageView() {
        val screenWidth = Apps.getPhoneWidth()
        val layoutParams = img_ad.layoutParams
        layoutParams.width = screenWidth - Apps.dp2px(30f)
        // Height keeps a 98:358 ratio to the screen width. For example, a 1080 px screen gives
        // 1080*98/358 = 295 px after integer division. The width leaves 30 dp in total for side
        // margins.
        layoutParams.height = screenWidth * 98 / 358
        img_ad.layoutParams = layoutParams
    }

    private fun initDiscountRecyclerView() {
        rvDiscount.setHasFixedSize(true)
        rvDiscount.isNestedScrollingEnabled = false
        rvDiscount.isFocusableInTouchMode = false
        rvDiscount.layoutManager = LinearLayoutManager(context)
        mDiscountAdapter = ShopDiscountAdapter(rvDiscount)
        rvDiscount.adapter = mDiscountAdapter
        rvDiscount.itemAnimator = DefaultItemAnimator()
        mDiscountAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {

            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                val productResp = mDiscountAdapter!!.data[position]
                val bundle = Bundle()
                // ShopDetailsAct receives the product id under "pId"; the recommended grid below
                // uses the same key.
                bundle.putInt("pId", productResp.id)
                onIntent(ShopDetailsAct::class.java, bundle)
            }
        })
    }

    private fun initRecommendRecyclerView() {
        rvRecommend.setHasFixedSize(true)
        rvRecommend.isNestedScrollingEnabled = false
        rvRecommend.isFocusableInTouchMode = false
        rvRecommend.layoutManager = GridLayoutManager(context, 2)
        mAdapter = ShopAdapter(rvRecommend)
        // The recommended grid hides the old price.
        mAdapter!!.isShowOldPrice = false
        rvRecommend.adapter = mAdapter
        rvRecommend.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {

            override fun onItemChildClick(parent: ViewGroup?, childView: View, position: Int) {
                val productResp = mAdapter!!.data[position]

                // Only clicks on itemLayout open details; child clicks with other ids do nothing.
                when (childView.id) {
                    R.id.itemLayout -> {
                        val bundle = Bundle()
                        bundle.putInt("pId", productResp.id)
                        onIntent(ShopDetailsAct::class.java, bundle)
                    }
                }
            }
        })
    }

    private fun initNestedScrollView() {
    }

    private fun isShowPointBadge() {
        // The cast expects the stored value to be an Int; the default is 0 when nothing is stored.
        val unReadMsgNum = SPUtils.get(Configs.BaseKey.UNREAD_NUM, 0) as Int
        if (unReadMsgNum > 0) {
            msg_layout.showCirclePointBadge()
        } else {
            msg_layout.hiddenBadge()
        }
    }

    private fun onStartLocationAction() {
        showLoading("")
        // Stopping and then starting restarts the one-shot fix. Nothing happens if initLocation
        // has not created the client yet.
        mLocationClient?.let {
            it.stopLocation()//停止定位后，本地定位服务并不会被销毁
            it.startLocation()
        }
    }

    private fun onLoadShopDataAction() {
        // With no city, no request is sent. Either a fix starts, and onLocationChanged calls this
        // method again, or permission is asked with code 9999, and the permission callbacks
        // continue from there.
        if (mCityName.isEmpty()) {
            if (hasLocationAndContactsPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                initLocation()
            } else {
                EasyPermissions.requestPermissions(this, "申请打开位置权限", 9999, Manifest.permission.ACCESS_FINE_LOCATION)
            }
            return
        }

        val args = HashMap<String, String>()
        // The request carries only the user id and token.
        args["uid"] = uId.toString()
        args["token"] = token
        onRequestAction(HttpUrls.SHOP_HOME_URL, HttpUrls.getRequestBody(args), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // The getJSONObject and getString calls need "data" to contain "banner",
                // "navigation", "zhekou_list" and "hot_flag"; "type_ad" and "msg_num" are read
                // with opt* and may be absent.
                val jsonObject = JSONObject(response).getJSONObject("data")
                val obj_top = jsonObject.getString("topnav")
                val navigation = Gson().fromJson<List<BrandResp>>(obj_top, object : TypeToken<List<BrandResp>>() {

                }.type)
                val obj_banner = jsonObject.getString("banner")
                val banner = Gson().fromJson<List<BannerResp>>(obj_banner, object : TypeToken<List<BannerResp>>() {

                }.type)
                xbanner.setBannerData(banner)

                val obj_navigation = jsonObject.getString("navigation")
                val brandList = Gson().fromJson<List<BrandResp>>(obj_navigation, object : TypeToken<List<BrandResp>>() {

                }.type)
                // Copies at most the first nine brands. The loop runs over indices 0..8 but breaks
                // after the last existing index. With 3 brands it adds 0, 1, 2 and breaks at i =
                // 2; with 12 brands it adds 0..8. An empty list is skipped, leaving only the
                // appended entry.
                val dataList = ArrayList<BrandResp>()
                if (brandList.isNotEmpty()) {
                    for (i in 0..8) {
                        dataList.add(brandList[i])
                        if (i == brandList.size - 1)
                            break
                    }
                }
                // Synthetic trailing cell. Its id -1 is what the grid's click listener checks for.
                val allBrand = BrandResp()
                allBrand.id = -1
                allBrand.title = "全部"
                dataList.add(allBrand)
                mNavigationAdapter!!.data = dataList
                //热门活动广告
                mHotAdBanner = Gson().fromJson<BannerResp>(jsonObject.optString("type_ad"), BannerResp::class.java)
                if (mHotAdBanner != null) {
                    img_ad.visibility = View.VISIBLE
                    ImageUtil.getInstance().loadImage(context, img_ad, mHotAdBanner!!.imgurl)
                } else {
                    img_ad.visibility = View.GONE
                }

                val msgNum = jsonObject.optInt("msg_num")
                // The server's count replaces the local one. The broadcast then makes
                // JPushReceiver redraw the badge from it.
                SPUtils.put(Configs.BaseKey.UNREAD_NUM, msgNum)
                //发送广播,通知更新是否需要显示通知图标
                context!!.sendBroadcast(Intent("refreshMsg"))

                val allProductJson = jsonObject.getString("zhekou_list")
                val productList = Gson().fromJson<List<ProductResp>>(allProductJson, object : TypeToken<List<ProductResp>>() {

                }.type) ?: ArrayList<ProductResp>()
                mDiscountAdapter!!.data = productList

                val jsonRecommend = jsonObject.getString("hot_flag")
                val recommendList = Gson().fromJson<List<ProductResp>>(jsonRecommend, object : TypeToken<List<ProductResp>>() {

                }.type) ?: ArrayList<ProductResp>()
                mAdapter!!.data = recommendList
                // Content is shown only after every field above has been parsed and bound.
                smartRefreshLayout.visibility = View.VISIBLE
            }

            override fun onRequestError(error: String) {
                smartRefreshLayout.visibility = View.VISIBLE
            }

            override fun onRequestFinish() {
                // Ends both the loading dialog and any running pull-to-refresh animation.
                hideLoading()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }
        })
    }

    override fun onLocationChanged(location: AMapLocation?) {
        if (location != null) {
            if (location.errorCode == AMapLocation.LOCATION_SUCCESS) {
                //当前定位的类型
                location.locationType
                //当前定位的精度，单位米
                location.accuracy
                val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val date = Date(location.time)
                //获得定位时间
                df.format(date)
                // Stores the district, not the city, as the city name; the city code is saved
                // separately. Once this is non-empty, the call below goes on to send the request.
                mCityName = location.district
                text_city.text = mCityName
                //保存城市名
                saveLocationCityName(mCityName)
                //保存城市code
                val cityCode = location.cityCode
                saveLocationCityCode(cityCode)
                HHLog.e("定位成功，当前城市：" + mCityName + "，开始加载数据")
                onLoadShopDataAction()
            } else {
                // A failed fix is only logged. mCityName stays unchanged and no retry is
                // scheduled.
                Log.e("AmapError", "location Error, ErrCode:" + location.errorCode + ", errInfo:" + location.errorInfo)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Only stops the fix; the client is kept so initLocation can restart it.
        mLocationClient?.stopLocation()//停止定位后，本地定位服务并不会被销毁
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels requests started through onRequestAction before the location client is
        // destroyed.
        onCancelRequest()
        mLocationClient?.onDestroy()//销毁定位客户端，同时销毁本地定位服务。
        // Pairs with the registerReceiver call in initView.
        context!!.unregisterReceiver(mReceiver)
    }

    class JPushReceiver(msgLayout: BGABadgeRelativeLayout) : BroadcastReceiver() {
        /**
         * Holds the badge view passed in from initView; onReceive shows or hides the badge on it.
         */
        var mPointBadgeLayout: BGABadgeRelativeLayout = msgLayout

        override fun onReceive(context: Context?, intent: Intent?) {
            // Reads the count from SPUtils rather than from the intent, so a sender must store the
            // new count before broadcasting "refreshMsg", as both senders in this class do.
            val unReadMsgNum = SPUtils.get(Configs.BaseKey.UNREAD_NUM, 0) as Int
            HHLog.d("需要更新首页消息通知提示" + unReadMsgNum)
            if (unReadMsgNum > 0) {
                mPointBadgeLayout.showCirclePointBadge()
            } else {
                mPointBadgeLayout.hiddenBadge()
            }
        }
    }
}
