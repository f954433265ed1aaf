/*
 * Shows a paged two-column grid of products, filtered by type, ad, brand, label, keywords and city
 * taken from the launching intent. initData copies those extras into the m* fields and loads page
 * 1 through onLoadShopDataAction, which sends every non-empty filter with the current mPage. The
 * refresh and load-more listeners reset or advance mPage before calling the same loader. Page 1
 * replaces the adapter's data and later pages append to it. When the adapter ends up empty, the
 * list is hidden and the empty layout is shown.
 */
package com.valtavia.materials.ui.act.shop

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.adapter.shop.ShopAdapter
import com.valtavia.materials.app.Apps
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.ProductResp

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.act_shop_search_list.*

import org.json.JSONObject

/**
 *    @desc   : 商品搜索列表
 */
class ShopSearchListAct : ProAct() {

    var mGrideAdapter: ShopAdapter? = null
    /**
     * One-based page number sent as "page"; a value of 1 makes the response replace the list
     * instead of appending.
     */
    var mPage: Int = 1
    /**
     * Each filter stays an empty string to leave its key out of the request; initData turns the -1
     * intent defaults into empty strings.
     */
    var mAdPId: String = ""
    var mTypeId: String = ""
    var mBrandId: String = ""
    var mLabel: String = ""

    // 搜索 的关键字
    var mKeyWords: String = ""

    override fun getLayoutId(): Int
        = R.layout.act_shop_search_list

    override fun init() {

        titleBar.setPadding(0, getStatusBarHeight() + Apps.dp2px(10f), 0, Apps.dp2px(10f))
        hideToolbar()
        initRefreshLayout()
        initShopRecyclerView()
    }

    override fun initListener() {

        img_back.setOnClickListener { finish() }
        // With keywords already set, tapping the search bar does nothing; only a search without
        // keywords opens ShopSearchAct.
        this.search_layout.setOnClickListener { v: View? ->
            if (mKeyWords.isNotEmpty()) {
                return@setOnClickListener
            }
            onIntent(ShopSearchAct::class.java)
        }
        text_cancel.setOnClickListener { img_back.callOnClick() }
        this.img_return_top.setOnClickListener { v: View? ->
            this.recyclerView.smoothScrollToPosition(0)
            // Jumps to position 0 after 500 ms, so the list ends at the top even if the smooth
            // scroll has not arrived there by then.
            this.recyclerView.postDelayed({
                this.recyclerView.scrollToPosition(0)
            }, 500)
        }
    }

    override fun initData() {

        // The -1 default means no type was passed, so typeid is never sent; an extra of 12 becomes
        // "12".
        mTypeId = if (typeId == -1) {
            ""
        } else {
            typeId.toString()
        }
        mAdPId = if (adPId == -1) {
            ""
        } else {
            adPId.toString()
        }
        mBrandId = brnadId

        val searchWords: String = searchKeywords
        if (searchWords.isNotEmpty()) {
            findViewById<MediumTextView>(R.id.text_search_words).text = searchWords
        }
        // Keywords are read back from the text view, so without a "keywords" extra the view's
        // existing text is used as the search term.
        mKeyWords = findViewById<MediumTextView>(R.id.text_search_words).text.toString()

        //显示加载框
        showLoading("")
        mPage = 1
        onLoadShopDataAction()
    }

    private fun initRefreshLayout() {
        smartRefreshLayout.setEnableLoadMore(true)
        // Refresh sets page 1 so the result replaces the data; load more increments first, so from
        // page 1 it requests page 2 and appends.
        smartRefreshLayout.setOnRefreshListener { mPage = 1;onLoadShopDataAction() }
        smartRefreshLayout.setOnLoadMoreListener { ++mPage;onLoadShopDataAction() }

    }

    private fun initShopRecyclerView() {

        mGrideAdapter = ShopAdapter(recyclerView)
        recyclerView.layoutManager = GridLayoutManager(getContext(), 2)
        recyclerView.adapter = mGrideAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        // Only a click on the itemLayout child opens ShopDetailsAct, passing the product id under
        // "pId".
        mGrideAdapter!!.setOnItemChildClickListener { viewGroup: ViewGroup, view: View, i: Int ->
            val items = mGrideAdapter!!.data
            val resp = items[i] as ProductResp
            if (view.id == R.id.itemLayout) {
                val bundle = Bundle()
                bundle.putInt("pId", resp.id)
                onIntent(ShopDetailsAct::class.java, bundle)
            }
        }
    }


    /**
     * 获取 typeId
     */
    val typeId: Int
        get() = intent.extras?.getInt("typeId", -1) ?: -1


    /**
     * 获取广告id
     */
    val adPId: Int
        get() = intent.extras?.getInt("adPId", -1) ?: -1

    /**
     * 获取品牌id
     */
    val brnadId: String
        get() = intent.extras?.getString("brandId", "") ?: ""

    /**
     * 获取城市名称
     */
    val cityName: String
        get() {
            // A missing "cityName" key falls back to getLocationCityName(); with no extras at all the
            // city is empty and city_name is not sent.
            return intent.extras?.getString(
                "cityName",
                getLocationCityName()
            ) ?: ""
        }


    /**
     * 获取 搜索 关键字
     */
    val searchKeywords: String
        get() = intent.extras?.getString("keywords", "") ?: ""


    /**
     * 加载商城数据
     */
    private fun onLoadShopDataAction() {

        // Only "page" is always present; each other key is added only when its value is non-empty.
        val map: MutableMap<String, String> = HashMap()
        map["page"] = mPage.toString()
        if (mTypeId.isNotEmpty()) {
            map["typeid"] = mTypeId
        }
        if (mAdPId.isNotEmpty()) {
            map["ad_pid"] = mAdPId
        }
        if (mBrandId.isNotEmpty()) {
            map["bid"] = mBrandId
        }
        if (mLabel.isNotEmpty()) {
            map["label"] = mLabel
        }
        if (mKeyWords.isNotEmpty()) {
            map["keywords"] = mKeyWords
        }
        val cityName = this.cityName
        if (cityName.isNotEmpty()) {
            map["city_name"] = cityName
        }

        onRequestAction(HttpUrls.SHOP_PRODUCT_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // The list is expected under data.product_list; if either key is missing, org.json
                // throws inside this callback.
                val data = JSONObject(response).getJSONObject("data").getString("product_list")
                var resps: MutableList<ProductResp>? =
                    Gson().fromJson(data, object : TypeToken<List<ProductResp?>?>() {}.type)
                // A null result from Gson is replaced with an empty list so the size checks below
                // can run.
                resps = if (resps == null) {
                    ArrayList()
                } else {
                    resps
                }
                // Any empty page stops further load-more, including an empty first page.
                if (resps.size == 0) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
                if (mPage == 1) {
                    mGrideAdapter!!.setData(resps)
                } else {
                    mGrideAdapter!!.addMoreData(resps)
                }
                // This checks the adapter's total size, so an empty later page keeps the existing
                // list visible.
                if (mGrideAdapter!!.data.size == 0) {
                    HHLog.w("没有数据")
                    smartRefreshLayout.setVisibility(View.GONE)
                    shop_empty_layout.setVisibility(View.VISIBLE)
                } else {
                    smartRefreshLayout.setVisibility(View.VISIBLE)
                    shop_empty_layout.setVisibility(View.GONE)
                }
            }

            // Errors leave the current list unchanged.
            override fun onRequestError(response: String) {}
            // Clears the loading dialog and both refresh states so the next pull or load-more can
            // start.
            override fun onRequestFinish() {
                hideLoading()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after the superclass teardown to cancel any request still running for this
        // screen.
        onCancelRequest()
    }
}
