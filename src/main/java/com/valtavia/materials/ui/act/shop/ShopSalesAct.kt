/*
 * Shows a paged two-column grid of products with an optional banner above it, loaded from
 * HttpUrls.SHOP_PRODUCT_URL. The request flag and optional city name come from the launching
 * intent. init sets up the refresh layout, the banner and the grid. initData and pull-to-refresh
 * reset mPage to 1, load-more increments it, and every path calls onLoadShopDataAction. Its
 * success handler replaces mProductList on page 1 and appends to it on later pages, while its
 * error handler steps mPage back so the page that failed is requested again.
 */
package com.valtavia.materials.ui.act.shop

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.adapter.shop.ShopGrideAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.BannerResp
import com.valtavia.materials.http.resp.ProductResp
import com.valtavia.materials.utils.helper.BannerHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import kotlinx.android.synthetic.main.act_shop_sales.*
import org.json.JSONObject

class ShopSalesAct : ProAct() {

    /**
     * This is the page number to request next, starting at 1. For example, after two load-more
     * gestures it is 3.
     */
    var mPage : Int = 1

    var mAdapter : ShopGrideAdapter? = null
    var mProductList : ArrayList<ProductResp>? = null

    /**
     * This returns 2 both when the intent has no extras and when the type key is missing. Page
     * requests send this value as their flag.
     */
    fun getType() : Int{
        //获取参数
        val bundle = intent.extras ?: return 2
        return bundle.getInt("type", 2)
    }

    fun getCityName() : String{
        //获取参数
        val bundle = intent.extras ?: return ""
        // An empty result means the city_name parameter is left out of the request.
        return bundle.getString("cityName", "")
    }

    override fun init() {
        // Only types 2 and 3 set a title here; any other value keeps whatever title ProAct shows
        // by default.
        if (this.getType() == 2) {
            setTitle("最新发售")
        } else if (this.getType() == 3) {
            setTitle("超值入手")
        }

        initRefreshLayout()
        initBanner()
        initShopRecyclerView()
    }

    override fun initData() {
        mPage = 1
        onLoadShopDataAction()
    }

    private fun initRefreshLayout(){
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh restarts at page 1, whose response replaces the list instead of appending.
                mPage = 1
                onLoadShopDataAction()
            }
        })
        smartRefreshLayout.setOnLoadMoreListener(object :OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // If this page fails, onRequestError decrements mPage again, so the next load-more
                // asks for the same page.
                mPage++
                onLoadShopDataAction()
            }
        })
    }

    private fun initBanner(){
        xbanner.setPageTransformer(Transformer.Default) //设置XBanner页面切换效果
        xbanner.setPageChangeDuration(1000) //设置XBaner页面切换的时间，即动画时长
        xbanner.setAutoPalyTime(3000) //设置轮播播放间隔时间（单位毫秒）
        xbanner.setSlideScrollMode(1)
        //是否开启用户滑动
        xbanner.setAllowUserScrollable(true)
        //是否开启轮播
        xbanner.setAutoPlayAble(true)
        //是否显示指示器
        xbanner.setPointsIsVisible(false)
        //设置轮播Banner指示器的位置
        xbanner.setPointPosition(1)
        //加载图片
        xbanner.loadImage { banner, model, view, position ->
            val resp = model as BannerResp?
            ImageUtil.getInstance().loadImage(context, view as ImageView, resp!!.imgurl)
        }
        // The model is one of the BannerResp items passed to setBannerData in the success handler,
        // so the cast matches that list.
        xbanner.setOnItemClickListener(object : XBanner.OnItemClickListener {
            override fun onItemClick(banner: XBanner?, model: Any?, view: View?, position: Int) {
                val resp = model as BannerResp?
                val helper = BannerHelper(context)
                helper.startAction(resp!!.linktype, resp.url)
            }
        })
    }

    private fun initShopRecyclerView(){
        // mProductList is created here, and the success handler uses it with !!.
        mProductList = ArrayList()
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        // Products are laid out two per row.
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        mAdapter = ShopGrideAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object :BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                val resp = mAdapter!!.data[position]
                when (childView!!.id) {
                    R.id.itemLayout ->{
                        //查看商品详情
                        val bundle = Bundle()
                        // The detail screen receives the product id under the key pId.
                        bundle.putInt("pId", resp.id)
                        onIntent(ShopDetailsAct::class.java, bundle)
                    }
                }
            }
        })
    }

    /**加载商品数据*/
    private fun onLoadShopDataAction(){
        //开启加载对话框
        showLoading("")

        //创建请求参数
        val paramMap = HashMap<String, String>()
        // Each request sends the current mPage value, so on refresh and on the first load it is 1.
        paramMap["page"] = mPage.toString()
        paramMap["flag"] = getType().toString()
        if (getCityName().isNotEmpty()){
            paramMap["city_name"] = getCityName()
        }
        //发起网络请求
        onRequestAction(HttpUrls.SHOP_PRODUCT_URL, HttpUrls.getRequestBody(paramMap), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // Both data.ad and data.product_list are read as strings and parsed separately
                // with Gson.
                val obj = JSONObject(response)
                val data = obj.getJSONObject("data")
                //广告
                val ad = data.getString("ad")
                val banner = Gson().fromJson(ad, BannerResp::class.java)
                val imgs = ArrayList<BannerResp>()
                // At most one banner comes back, so imgs holds zero or one item, and the banner is
                // hidden when it holds none.
                if (banner != null){
                    imgs.add(banner)
                }
                if(imgs.size == 0) {
                    //隐藏轮播banner
                    xbanner.visibility = View.GONE
                } else {
                    //显示轮播banner
                    xbanner.visibility = View.VISIBLE
                    //设置轮播集合
                    xbanner.setBannerData(imgs)
                }
                //商品
                val string = data.getString("product_list")
                val type = object : TypeToken<List<ProductResp>>() {}.type
                val productList = Gson().fromJson<List<ProductResp>>(string, type)
                // Gson returns null for empty or JSON-null input, so a null result is treated as
                // an empty page.
                var list = if (productList == null) ArrayList<ProductResp>() else productList
                // Any empty page, including page 1, tells the refresh layout that no more data can
                // be loaded.
                if(list.isEmpty()) {
                    //无更多数据
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
                //更新数据
                if (mPage == 1) mProductList!!.clear()
                mProductList!!.addAll(list)
                mAdapter!!.setData(mProductList!!)
                // This checks the total of all pages loaded, not just the latest page, so an empty
                // later page keeps the earlier items visible.
                if(mProductList!!.isEmpty()) {
                    recyclerView.visibility = View.GONE
                    sales_empty.visibility = View.VISIBLE
                } else {
                    recyclerView.visibility = View.VISIBLE
                    sales_empty.visibility = View.GONE
                }
            }

            override fun onRequestError(msg: String) {
                // Page 1 is never decremented, so a failed refresh or initial load still requests
                // page 1 next time.
                if (mPage > 1) mPage--
            }

            // This runs for refresh and load-more alike, so it ends both the refresh and load-more
            // indicators whichever one started the request.
            override fun onRequestFinish() {
                //取消进度条
                hideLoading()
                //取消加载
                smartRefreshLayout.finishRefresh()
                //取消加载
                smartRefreshLayout.finishLoadMore()
            }
        })
    }

    override fun initListener() {

    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_shop_sales
    }
}
