/*
 * Shows a brand's products in a two-column grid, split into category tabs fetched for the brand id
 * passed in the intent. Loading runs in two stages. The brand request fills mTabList and rebuilds
 * the tabs. Selecting a tab then resets mPage to 1, stores that tab's id in mTypeId and requests
 * the product page. Load-more bumps mPage and fetches the next page with the same mTypeId, while
 * pull-to-refresh restarts from the brand request. mTabList and the tabs are built from the same
 * list, so a tab's position indexes its BrandResp.
 */
package com.valtavia.materials.ui.act.shop

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import com.androidkun.xtablayout.XTabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.log.HHLog
import com.valtavia.materials.R
import com.valtavia.materials.adapter.shop.ShopAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.BrandResp
import com.valtavia.materials.http.resp.ProductResp

import kotlinx.android.synthetic.main.act_shop_brand_list.*

import org.json.JSONObject

class ShopBrandAct : ProAct() {

    override fun getLayoutId(): Int = R.layout.act_shop_brand_list
    var mTabList: ArrayList<BrandResp>? = null
    var mGrideAdapter: ShopAdapter? = null
    /**
     * Page number for the next product request; when it is 1 the grid is replaced rather than
     * appended to.
     */
    var mPage: Int = 1;
    /**
     * While it is -1 the product request carries no typeid parameter.
     */
    var mTypeId: Int = -1 //默认-1 全部

    override fun initListener() {
    }

    override fun init() {
        setTitle(getShowTitle())
        initTabLayout()
        initRefreshLayout()
        initShopRecyclerView()
    }

    override fun initData() {
        showLoading("")
        onLoadBrandAction()
    }

    private fun initTabLayout() {
        mTabList = ArrayList<BrandResp>()
        xTabLayout.setTabMode(XTabLayout.MODE_SCROLLABLE)
        xTabLayout.setxTabDisplayNum(5)
        xTabLayout.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: XTabLayout.Tab?) {
                val position = tab!!.position
                HHLog.e("选中的分类：" + position)

                // Relies on mTabList still matching the tabs, which holds because both are rebuilt
                // together in the brand request's success path.
                val brandResp = mTabList!![position]
                // Switching category restarts paging, so the new category's list replaces the grid
                // instead of being appended.
                mPage = 1
                mTypeId = brandResp.id
                onLoadShopDataAction()
            }

            override fun onTabReselected(tab: XTabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: XTabLayout.Tab?) {

            }
        })
    }

    private fun initRefreshLayout() {
        smartRefreshLayout.setEnableLoadMore(true)
        // Refresh reloads the brand tabs, not the products; the spinner is ended by finishRefresh
        // in the product request's finish callback, or in the brand request's error path.
        smartRefreshLayout.setOnRefreshListener {
            onLoadBrandAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // Incremented before the request and stepped back by the product error callback. A
            // failed page 2 leaves mPage at 1, so the next load-more asks for page 2 again.
            mPage++;
            onLoadShopDataAction()
        }
    }

    private fun initShopRecyclerView() {
        mGrideAdapter = ShopAdapter(recyclerView)
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        recyclerView.adapter = mGrideAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Only taps on the itemLayout child open the details screen, passing the product id under
        // "pId".
        mGrideAdapter!!.setOnItemChildClickListener { parent, childView, position ->
            val goodResp = mGrideAdapter!!.data[position]
            if (childView.id == R.id.itemLayout) {
                val bundle = Bundle()
                bundle.putInt("pId", goodResp.id)
                onIntent(ShopDetailsAct::class.java, bundle)
            }
        }
    }

    private fun setTabDataList(tabList: ArrayList<BrandResp>?) {
        // A null list leaves the existing tabs untouched.
        if (tabList == null) {
            return
        }
        // Cleared first so that a refresh does not add a second copy of every tab.
        xTabLayout.removeAllTabs()
        tabList.forEach { item ->
            xTabLayout.addTab(xTabLayout.newTab().setText(item.title))
        }
        // Posted so the scroll runs after the new tabs are laid out, bringing the strip back to
        // its first tab.
        xTabLayout.post {
            xTabLayout.scrollTo(0, 0)
        }
    }

    fun getBrnadId(): Int {
        // Throws if the intent has no extras; a missing key gives Bundle's default of 0.
        return intent.extras!!.getInt("brandId")
    }

    fun getShowTitle(): String {
        return intent.extras!!.getString("title", "")
    }

    private fun onLoadBrandAction() {
        showLoading("")
        var paramMap = HashMap<String, String>()
        paramMap["pid"] = getBrnadId().toString()
        onRequestAction(HttpUrls.SHOP_PRODUCT_BRAND_URL, HttpUrls.getRequestBody(paramMap), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val resultJson = JSONObject(response)
                val typeToken = object : TypeToken<List<BrandResp>>() {}.type
                // The brand list is read as a JSON array under the response's data key.
                var brandList = Gson().fromJson<List<BrandResp>>(resultJson.getString("data"), typeToken)
                mTabList!!.clear()
                mTabList!!.addAll(brandList)
                setTabDataList(mTabList)
            }

            override fun onRequestError(response: String) {
                // No tab load follows to end a pull-to-refresh.
                smartRefreshLayout.finishRefresh()
            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    private fun onLoadShopDataAction() {
        var paramMap = HashMap<String, String>()
        paramMap["page"] = mPage.toString()
        if (mTypeId != -1) {
            paramMap["typeid"] = mTypeId.toString()
        }
        // The city filter is sent only when a location name is known; an empty name omits
        // city_name.
        var locationCityName = getLocationCityName()
        if (locationCityName.isNotEmpty()) {
            paramMap["city_name"] = locationCityName
        }
        onRequestAction(HttpUrls.SHOP_PRODUCT_URL, HttpUrls.getRequestBody(paramMap), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val resultJson = JSONObject(response)
                // Products are read from data.product_list, and a null parse result is treated as
                // an empty page.
                val productJsonStr = resultJson.getJSONObject("data").getString("product_list");
                val typeToken = object : TypeToken<List<ProductResp>>() {}.type
                var goodsList = Gson().fromJson<List<ProductResp>>(productJsonStr, typeToken)
                if (goodsList == null) {
                    goodsList = ArrayList()
                }
                // Any empty page marks the footer as exhausted, including an empty first page.
                if (goodsList.size == 0) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
                if (mPage == 1) {
                    mGrideAdapter!!.setData(goodsList)
                } else {
                    mGrideAdapter!!.addMoreData(goodsList)
                }
                // Checks the adapter's total rather than this page, so an empty later page keeps
                // the grid visible; shop_empty_layout is shown only when the whole grid is empty.
                if (mGrideAdapter!!.data.size == 0) {
                    smartRefreshLayout.visibility = View.GONE
                    shop_empty_layout.visibility = View.VISIBLE
                } else {
                    smartRefreshLayout.visibility = View.VISIBLE
                    shop_empty_layout.visibility = View.GONE
                }
            }

            override fun onRequestError(response: String) {
                if (mPage > 1) mPage--
            }

            override fun onRequestFinish() {
                hideLoading()
                // Ends both the refresh and the load-more indicators, since either gesture can
                // lead to this request.
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }

}
