/*
 * Shows a paged product list that the user can sort and filter, as a two-column grid or a single
 * column, and opens a product's details when tapped. Filters start from the launching intent's
 * extras. Later they come from the drawer's menu fragment through onScreeningAction. Each filter,
 * sort or refresh change sets mPage to 1 and calls onLoadShopDataAction, which posts the current
 * parameters and merges the answer into mProductList. The same response also refills the
 * fragment's three option lists. The list, adapters and fragment made in init are dereferenced
 * with !! later, so init has to run before any load or click.
 */
package com.valtavia.materials.ui.act.shop

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.log.HHLog
import com.valtavia.materials.R
import com.valtavia.materials.adapter.shop.ShopAdapter
import com.valtavia.materials.adapter.shop.ShopListAdapter
import com.valtavia.materials.app.Apps
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.BrandResp
import com.valtavia.materials.http.resp.ProductResp
import com.valtavia.materials.ui.fragment.shop.ShopMenuFragment

import kotlinx.android.synthetic.main.act_shop_list.*

import org.json.JSONObject

/**
 * 商品列表
 */
class ShopListAct : ProAct() {

    /**
     * Single backing list shared by both adapters, so switching layout style keeps the loaded
     * pages. The answer to page 1 (a refresh, sort or filter) clears it in place.
     */
    var mProductList: ArrayList<ProductResp>? = null

    /**
     * Grid adapter, attached while mStyle is 1.
     */
    var mGrideAdapter: ShopAdapter? = null

    /**
     * Single-column adapter, attached while mStyle is 2.
     */
    var mListAdapter: ShopListAdapter? = null

    /**
     * Created once by initMenuFragment. Its option lists are replaced after every successful load.
     */
    var  mMenuFragment: ShopMenuFragment? = null

    /**
     * Sent as "page". A value of 1 replaces the list and higher values append to it. A failed
     * load-more steps it back.
     */
    var mPage: Int = 1

    /**
     * 1 means the grid and 2 means the single column. The img_style button toggles it.
     */
    var mStyle: Int =1

    /**
     * Taken only from the "adPId" extra. Empty means "ad_pid" is left out of the request.
     */
    var mAdPId : String = ""

    /**
     * Starts from the "typeId" extra and is overwritten by the filter drawer. Empty means "typeid"
     * is omitted.
     */
    var mTypeId : String = ""

    /**
     * Starts from the "brandId" extra and is overwritten by the filter drawer. Empty means "bid"
     * is omitted.
     */
    var mBrandId : String = ""

    /**
     * Label ids chosen in the filter drawer, sent as "label".
     */
    var mLabel: String = ""

    /**
     * Set once in initData. While it is non-empty, tapping the search bar does nothing.
     */
    var mKeyWords: String = ""

    /**
     * -1 means no "sort" parameter. Price uses 1 and 2, and sales uses 5 and 3. The icons for each
     * value are chosen in onCheckSort.
     */
    var mSort: Int = -1

    override fun getLayoutId(): Int {
        return  R.layout.act_shop_list
    }

    override fun init() {
        // The top padding is the status bar height plus 10dp and the bottom padding is 10dp.
        titleBar.setPadding(0,getStatusBarHeight()+Apps.dp2px(10f),0,Apps.dp2px(10f))
        hideToolbar()
        // Order matters: initShopRecyclerView must create mProductList and both adapters before
        // anything uses them.
        initRefreshLayout()
        initShopRecyclerView()
        initMenuFragment()
    }

    override fun initListener() {
        img_back.setOnClickListener {
            finish()
        }
        img_style.setOnClickListener { //风格
            mStyle = if (mStyle == 1){
                2
            }else{
                1
            }
            onCheckShopStyle()
        }
        text_sort_defult.setOnClickListener { //默认
            mSort = -1
            onCheckSort()
        }
        sort_sales_layout.setOnClickListener { //销量
            // The first tap on sales picks 5, the next picks 3, then 5 again. Coming from a price
            // sort, the first tap always picks 5.
            mSort = if (mSort==5){
                3
            }else{
                5
            }
            onCheckSort()
        }
        sort_price_layout.setOnClickListener { //价格
            // Same toggle for price: 1 first, then 2, then 1 again.
            mSort = if (mSort==1){
                2
            }else{
                1
            }
            onCheckSort()
        }
        text_menu.setOnClickListener { //筛选
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)){
                drawerLayout.closeDrawer(Gravity.RIGHT,true)
            }else{
                drawerLayout.openDrawer(Gravity.RIGHT,true)
            }
        }
        search_layout.setOnClickListener {
            // A non-empty mKeyWords blocks opening the search screen again.
            if (mKeyWords.isNotEmpty()) return@setOnClickListener
            onIntent(ShopSearchAct::class.java)
        }
        img_return_top.setOnClickListener {
            recyclerView.smoothScrollToPosition(0)
            // The jump after 500 ms lands on position 0 even if the smooth scroll has not reached
            // it by then.
            recyclerView.postDelayed({
                recyclerView.scrollToPosition(0)
            }, 500)
        }
    }

    override fun initData() {
        // -1 means the extra is missing. It becomes an empty string so the parameter is omitted.
        mTypeId = if (getTypeId()==-1){
            ""
        }else{
            getTypeId().toString()
        }
        mAdPId = if (getAdPId()==-1){
            ""
        }else{
            getAdPId().toString()
        }
        mBrandId = getBrnadId() //品牌
        val searchKeywords = getSearchKeywords()
        if (searchKeywords.isNotEmpty()){
            text_search_words.text = searchKeywords
        }
        // Read from the view, so this is the "keywords" extra when given, otherwise whatever text
        // the view already holds.
        mKeyWords = text_search_words.text.toString()
        showLoading("")
        mPage = 1
        onLoadShopDataAction()
    }

    private fun initRefreshLayout() {
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setOnRefreshListener {
            // Pull to refresh always reloads from page 1.
            mPage = 1
            onLoadShopDataAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // The page is incremented before the request, and onRequestError undoes this if the
            // request fails.
            mPage++
            onLoadShopDataAction()
        }
    }

    private fun initShopRecyclerView() {
        mProductList = ArrayList()
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        mGrideAdapter = ShopAdapter(recyclerView)
        mListAdapter = ShopListAdapter(recyclerView)
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Both adapters use the same handler, which opens ShopDetailsAct with the tapped product's
        // id as "pId".
        mGrideAdapter!!.setOnItemChildClickListener { parent, childView, position ->
            val data = mGrideAdapter!!.data[position]
            if (childView.id == R.id.itemLayout){ //商品点击
                val param = Bundle()
                param.putInt("pId",data.id)
                onIntent(ShopDetailsAct::class.java,param)
            }
        }
        mListAdapter!!.setOnItemChildClickListener { parent, childView, position ->
            val data = mListAdapter!!.data[position]
            if (childView.id == R.id.itemLayout){ //商品点击
                val param = Bundle()
                param.putInt("pId",data.id)
                onIntent(ShopDetailsAct::class.java,param)
            }
        }
        // mStyle starts at 1, so the grid adapter is attached first.
        onCheckShopStyle()
    }

    fun initMenuFragment() {
        // The guard keeps the fragment from being added to menu_layout twice.
        if (mMenuFragment == null) {
            mMenuFragment = ShopMenuFragment()
            addContainerFragement(R.id.menu_layout, mMenuFragment!!)
        }
    }

    /**
     * A new layout manager is made on each switch. Both adapters get the same mProductList, so the
     * loaded pages stay without a reload.
     */
    fun onCheckShopStyle() {
        if (mStyle==1){
            img_style.setImageResource(R.mipmap.pic_shop_list)
            recyclerView.layoutManager = GridLayoutManager(getContext(), 2)
            recyclerView.adapter = mGrideAdapter
            mGrideAdapter!!.setData(mProductList)
        }else{

            img_style.setImageResource(R.mipmap.pic_shop_gride)
            recyclerView.layoutManager = LinearLayoutManager(getContext())
            recyclerView.adapter = mListAdapter
            mListAdapter!!.setData(mProductList)
        }
    }

    /**
     * Resets every sort label and icon to the default look, then highlights the chosen one. For
     * example, mSort 3 turns the sales text colored and shows the descending icon, while price and
     * default stay plain.
     */
    fun onCheckSort() {
        text_sort_defult.setTextColor(Color.parseColor("#1A1A1A"))
        text_sort_sales.setTextColor(Color.parseColor("#1A1A1A"))
        text_sort_price.setTextColor(Color.parseColor("#1A1A1A"))
        img_price_sort.setImageResource(R.mipmap.pic_shop_sort_defult)
        img_sales_sort.setImageResource(R.mipmap.pic_shop_sort_defult)
        if (mSort == 1){
            img_price_sort.setImageResource(R.mipmap.pic_shop_sort_asc)
            text_sort_price.setTextColor(Color.parseColor("#01c3c5"))
        }else if (mSort == 2){
            img_price_sort.setImageResource(R.mipmap.pic_shop_sort_desc)
            text_sort_price.setTextColor(Color.parseColor("#01c3c5"))
        }else if (mSort == 3){
            img_sales_sort.setImageResource(R.mipmap.pic_shop_sort_desc)
            text_sort_sales.setTextColor(Color.parseColor("#01c3c5"))
        }else if (mSort == 5){
            img_sales_sort.setImageResource(R.mipmap.pic_shop_sort_asc)
            text_sort_sales.setTextColor(Color.parseColor("#01c3c5"))
        }else{
            text_sort_defult.setTextColor(Color.parseColor("#01c3c5"))
        }

        // Any sort change restarts from page 1.
        showLoading("")
        mPage = 1
        onLoadShopDataAction()
    }

    /**
     * Only the label, type and brand filters change. Keywords, sort and mAdPId are kept. An empty
     * string passed in drops that parameter from the next request.
     */
    fun onScreeningAction(labelIds: String,typeId: String,bIds: String) { //筛选结果
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)){
            drawerLayout.closeDrawer(Gravity.RIGHT,true)
        }
        mLabel = labelIds //标签
        mTypeId = typeId
        mBrandId = bIds
        showLoading("")
        mPage = 1
        onLoadShopDataAction()
    }

    /**
     * Each of these getters falls back to its default when the intent carries no extras at all.
     */
    fun getTypeId(): Int {
        return if (intent.extras==null){
            -1
        }else{
            intent.extras!!.getInt("typeId", -1)
        }
    }

    fun getAdPId(): Int {
        return if (intent.extras==null){
            -1
        }else{
            intent.extras!!.getInt("adPId", -1)
        }
    }

    fun getBrnadId(): String {
        return if (intent.extras==null){
            ""
        }else{
            intent.extras!!.getString("brandId", "")
        }
    }

    fun getCityName(): String {
        return if (intent.extras==null){
            ""
        }else{
            // With extras present but no "cityName" key, this falls back to getLocationCityName().
            // With no extras at all, it returns empty and "city_name" is not sent.
            intent.extras!!.getString("cityName", getLocationCityName())
        }
    }

    fun getSearchKeywords(): String {
        return if (intent.extras==null){
            ""
        }else{
            intent.extras!!.getString("keywords", "")
        }
    }

    /**
     * Only non-empty filters are added to the request. For example, mPage 2, mTypeId "7" and mSort
     * 5 with no other values send page=2, typeid=7 and sort=5.
     */
    private fun onLoadShopDataAction(){
        val params = HashMap<String, String>()
        params["page"] = mPage.toString()
        if (mTypeId.isNotEmpty())
            params["typeid"] = mTypeId
        if (mAdPId.isNotEmpty())
            params["ad_pid"] = mAdPId
        if (mBrandId.isNotEmpty())
            params["bid"] = mBrandId
        if (mLabel.isNotEmpty())
            params["label"] = mLabel
        if (mKeyWords.isNotEmpty())
            params["keywords"] = mKeyWords
        val cityName = getCityName()
        if (cityName.isNotEmpty())
            params["city_name"] = cityName
        if (mSort != -1)
        params["sort"] = mSort.toString()
        onRequestAction(HttpUrls.SHOP_PRODUCT_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val msgObject =  JSONObject(response).getJSONObject("data")
                // If Gson returns null, an empty list is used, so the later size checks never see
                // null.
                val productList = Gson().fromJson<List<ProductResp>>(msgObject.getString("product_list"), object : TypeToken<List<ProductResp>>() {}.type) ?: ArrayList()
                // An empty page shows the no-more-data footer. On page 1 it also leaves
                // mProductList empty, which brings up the empty view below.
                if (productList.size==0){
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
                // Page 1 replaces the list and later pages are appended. The adapter always gets
                // the whole accumulated list.
                if (mPage == 1) mProductList!!.clear()
                mProductList!!.addAll(productList)
                if (mStyle==1){
                    mGrideAdapter!!.setData(mProductList)
                }else{
                    mListAdapter!!.setData(mProductList)
                }
                // Checks the accumulated list, not just this page, so an empty later page keeps
                // the list visible.
                if (mProductList!!.size==0){ //数据为空
                    HHLog.w("没有数据")
                    smartRefreshLayout.visibility = View.GONE
                    shop_empty_layout.visibility = View.VISIBLE
                }else{
                    smartRefreshLayout.visibility = View.VISIBLE
                    shop_empty_layout.visibility = View.GONE
                }

                // "lable" goes to setDiscountDataList, "typelist" to setBrandDataList and "brand"
                // to setChildDataList. This runs on every page, so the drawer options follow the
                // latest response.
                val mDicount = Gson().fromJson<List<BrandResp>>(msgObject.getString("lable"), object : TypeToken<List<BrandResp>>() {}.type) ?: ArrayList()
                mMenuFragment!!.setDiscountDataList(mDicount as ArrayList<BrandResp>)
                val mBrand = Gson().fromJson<List<BrandResp>>(msgObject.getString("typelist"), object : TypeToken<List<BrandResp>>() {}.type) ?: ArrayList()
                mMenuFragment!!.setBrandDataList(mBrand as ArrayList<BrandResp>)
                val mChild = Gson().fromJson<List<BrandResp>>(msgObject.getString("brand"), object : TypeToken<List<BrandResp>>() {}.type) ?: ArrayList()
                mMenuFragment!!.setChildDataList(mChild as ArrayList<BrandResp>)

            }

            override fun onRequestError(response: String) {
                // Undoes the load-more increment so the next attempt asks for the same page again.
                // Page 1 is never lowered.
                if (mPage > 1) mPage--
            }

            override fun onRequestFinish() {
                // Clears the loading dialog and ends both the refresh and load-more animations,
                // whichever one started the request.
                hideLoading()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Requests are cancelled through onCancelRequest once the activity is destroyed.
        onCancelRequest()
    }

}
