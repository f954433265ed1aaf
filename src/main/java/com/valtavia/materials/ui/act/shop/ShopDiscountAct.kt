/*
 * Shows a paged two-column product grid, filtered by a three-level brand cascade and by a label,
 * topic id and brand id read from the launching Intent's extras. initData reads those extras, then
 * requests the first product page and the three header titles. Refresh and load-more change mPage
 * and reuse onLoadShopDataAction. Tapping a header sets one showXBrand flag, opens a shared
 * ShopBrandPopupWindow and requests that level's options using the parent level's id. Confirming
 * or resetting in the popup rewrites the level ids, points mTypeId at the deepest chosen level and
 * reloads from page 1, while dismissing it clears the flags and the header highlighting.
 */
package com.valtavia.materials.ui.act.shop

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.adapter.shop.ShopAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.BrandResp
import com.valtavia.materials.http.resp.ProductResp
import com.valtavia.materials.utils.popup.ShopBrandPopupWindow
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.json.JSONObject

class ShopDiscountAct : ProAct() {

    /**
     * Header titles filled by onLoadBrandTitleAction; indexes 0, 1 and 2 are the placeholder texts
     * shown on the first, second and third header when that level has no choice.
     */
    var mDefultBrandList: ArrayList<String>? = null

    /**
     * Built lazily by initBrandPopupwindow and reused on every header tap, so its listener is
     * registered once.
     */
    var mEasyPopup: ShopBrandPopupWindow? = null
    var mGrideAdapter: ShopAdapter? = null

    /**
     * Marks which header opened the popup; set by the header click, read by the popup callbacks
     * and loadBrandListAction, and all cleared in onDismissListener.
     */
    var showFirstBrand = false
    var showSecondBrand = false
    var showThirdBrand = false

    /**
     * Page sent with the product request; 1 replaces the grid's data, higher values append to it.
     */
    var mPage = 1

    /**
     * Chosen id per level as a string, empty when that level has no choice; whenever a level
     * changes, every deeper level is cleared.
     */
    var mFirstBrandId = ""
    var mSecondBrandId = ""
    var mThirdBrandId = ""

    /**
     * Filters sent with each product request, each left out while empty. mTypeId holds the id of
     * the deepest chosen level, or the initial brand's id.
     */
    var mAdPId = ""
    var mTypeId = ""
    var mBrandId = ""
    var mLabel = ""

    override fun getLayoutId(): Int {
        return R.layout.act_shop_discount_list
    }

    /**
     * The refresh layout and grid are set up here, before initData starts a request that fills
     * them.
     */
    override fun init() {
        setTitle(getShowTitle())

        initRefreshLayout()
        initShopRecyclerView()
    }

    /**
     * Each header highlights itself, marks its level, builds the popup if needed and loads that
     * level's options. The second and third headers refuse to open while the level above has no
     * choice, as long as that level's title has arrived.
     */
    override fun initListener() {
        findViewById<LinearLayout>(R.id.firstbrand_layout).setOnClickListener {
            findViewById<MediumTextView>(R.id.text_first_brand).setTextColor(ContextCompat.getColor(getContext(), R.color.theme_color))
            findViewById<ImageView>(R.id.img_first_brand).setImageResource(R.mipmap.pic_shop_brand_select)
            showFirstBrand = true
            initBrandPopupwindow()
            loadBrandListAction()
        }
        findViewById<LinearLayout>(R.id.second_layout).setOnClickListener {
            // For example, with three titles loaded and no first-level id, tapping the second
            // header only shows a toast naming the first title.
            if (mFirstBrandId.isEmpty() && mDefultBrandList!!.size >= 1) {
                showToast("请先选择${mDefultBrandList!![0]}")
                return@setOnClickListener
            }
            findViewById<MediumTextView>(R.id.text_second_brand).setTextColor(ContextCompat.getColor(getContext(), R.color.theme_color))
            findViewById<ImageView>(R.id.img_second_brand).setImageResource(R.mipmap.pic_shop_brand_select)
            showSecondBrand = true
            initBrandPopupwindow()
            loadBrandListAction()
        }
        findViewById<LinearLayout>(R.id.third_layout).setOnClickListener {
            if (mSecondBrandId.isEmpty() && mDefultBrandList!!.size >= 2) {
                showToast("请先选择${mDefultBrandList!![1]}")
                return@setOnClickListener
            }
            findViewById<MediumTextView>(R.id.text_third_brand).setTextColor(ContextCompat.getColor(getContext(), R.color.theme_color))
            findViewById<ImageView>(R.id.img_third_brand).setImageResource(R.mipmap.pic_shop_brand_select)
            showThirdBrand = true
            initBrandPopupwindow()
            loadBrandListAction()
        }
    }

    /**
     * Copies the extras into the filter fields, then starts page 1 of the products and the header
     * titles; the title list is created first because the title response appends to it.
     */
    override fun initData() {
        mDefultBrandList = ArrayList()
        // 标签
        mLabel = getLabel()
        // 品牌
        val initBrand: BrandResp? = getInitBrand()
        if (initBrand == null) {
            mTypeId = ""
            mFirstBrandId = ""
        } else {
            mTypeId = initBrand.id.toString()
            mFirstBrandId = initBrand.id.toString()
            findViewById<MediumTextView>(R.id.text_first_brand).text = initBrand.title
        }

        // 专题
        mAdPId = if (getAdPId() == -1) "" else getAdPId().toString()

        // 品牌 id
        mBrandId = getBrandId()

        // The loading dialog is closed in the product request's onRequestFinish.
        showLoading("")
        mPage = 1
        onLoadShopDataAction()
        onLoadBrandTitleAction()
    }

    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
        // 设置刷新事件
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            // Pull-to-refresh always starts over from page 1 with the current filters.
            mPage = 1
            onLoadShopDataAction()
        }
        // 设置加载事件
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            // The page is advanced before the request; onRequestError steps it back, so a failed
            // page is asked for again on the next load-more.
            mPage++
            onLoadShopDataAction()
        }
    }

    private fun initShopRecyclerView() {
        mGrideAdapter = ShopAdapter(findViewById(R.id.recyclerView))
        // Only the label "7" turns on the adapter's old-price display.
        if ("7" == getLabel()) {
            mGrideAdapter!!.isShowOldPrice = true
        } else {
            mGrideAdapter!!.isShowOldPrice = false
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(getContext(), 2)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mGrideAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        // The clicked position indexes the adapter's data; tapping an item's layout opens
        // ShopDetailsAct with the product id under "pId".
        mGrideAdapter!!.setOnItemChildClickListener { group, view, position ->
            val dataBean: ProductResp = mGrideAdapter!!.data!![position] as ProductResp
            when (view.id) {
                R.id.itemLayout -> {
                    //界面跳转
                    val bundle = Bundle()
                    bundle.putInt("pId", dataBean.id)
                    onIntent(ShopDetailsAct::class.java, bundle)
                }
            }
        }
    }

    /**
     * Returns all three headers to black text and the normal icon; the titles themselves are left
     * as they are.
     */
    fun setDefultBrandStatus() {
        findViewById<MediumTextView>(R.id.text_first_brand).setTextColor(ContextCompat.getColor(getContext(), R.color.black))
        findViewById<ImageView>(R.id.img_first_brand).setImageResource(R.mipmap.pic_shop_brand_normal)
        findViewById<MediumTextView>(R.id.text_second_brand).setTextColor(ContextCompat.getColor(getContext(), R.color.black))
        findViewById<ImageView>(R.id.img_second_brand).setImageResource(R.mipmap.pic_shop_brand_normal)
        findViewById<MediumTextView>(R.id.text_third_brand).setTextColor(ContextCompat.getColor(getContext(), R.color.black))
        findViewById<ImageView>(R.id.img_third_brand).setImageResource(R.mipmap.pic_shop_brand_normal)
    }

    /**
     * Only the first call builds the popup and registers its callbacks; those callbacks read the
     * showXBrand flags as they stand when they fire.
     */
    fun initBrandPopupwindow() {
        if (mEasyPopup == null) {
            mEasyPopup = ShopBrandPopupWindow(getContext())
            mEasyPopup!!.setSelectBrandItemListener(object : ShopBrandPopupWindow.IItemClickListener {
                override fun showErrorToast(msg: String?) {
                    showToast(msg)
                }

                // Picking the open level's current choice again returns with no reload. Otherwise
                // that level takes the new id, deeper levels are cleared back to their
                // placeholders, and the filter becomes this id. For example, with first level 12
                // and second level 30 chosen, choosing 15 on the first level clears the second and
                // third, sets mTypeId to "15" and reloads page 1.
                override fun onConfirmAction(brand: BrandResp) {
                    val targetId = brand.id.toString()
                    if (showFirstBrand) {
                        if (mFirstBrandId == targetId) return

                        mFirstBrandId = targetId
                        mSecondBrandId = ""
                        mThirdBrandId = ""
                        findViewById<MediumTextView>(R.id.text_second_brand).text = mDefultBrandList!![1]
                        findViewById<MediumTextView>(R.id.text_third_brand).text = mDefultBrandList!![2]
                        findViewById<MediumTextView>(R.id.text_first_brand).text = brand.title
                    }
                    if (showSecondBrand) {
                        if (mSecondBrandId == targetId) return

                        mSecondBrandId = targetId
                        mThirdBrandId = ""
                        findViewById<MediumTextView>(R.id.text_second_brand).text = brand.title
                        findViewById<MediumTextView>(R.id.text_third_brand).text = mDefultBrandList!![2]
                    }
                    if (showThirdBrand) {
                        if (mThirdBrandId == targetId) return

                        mThirdBrandId = targetId
                        findViewById<MediumTextView>(R.id.text_third_brand).text = brand.title
                    }
                    mTypeId = targetId
                    showLoading("")
                    mPage = 1
                    onLoadShopDataAction()
                }

                // Clears the open level and every level below it, and moves the filter up one
                // level: the first level falls back to the initial brand from the extras, or to no
                // filter; the second falls back to the first-level id; the third falls back to the
                // second-level id. Page 1 is reloaded even when nothing was chosen.
                override fun onResetAction() {
                    if (showFirstBrand) {
                        // 重置一级到三级的品牌
                        mFirstBrandId = ""
                        mSecondBrandId = ""
                        mThirdBrandId = ""

                        val initBrand: BrandResp? = getInitBrand()
                        if (initBrand == null) {
                            mTypeId = ""
                            findViewById<MediumTextView>(R.id.text_first_brand).text = mDefultBrandList!![0]
                        } else {
                            mTypeId = initBrand.id.toString()
                            mFirstBrandId = mTypeId
                            findViewById<MediumTextView>(R.id.text_first_brand).text = initBrand.title
                        }

                        findViewById<MediumTextView>(R.id.text_second_brand).text = mDefultBrandList!![1]
                        findViewById<MediumTextView>(R.id.text_third_brand).text = mDefultBrandList!![2]
                    }
                    if (showSecondBrand) {
                        // 重置二级和三级品牌
                        mSecondBrandId = ""
                        mThirdBrandId = ""
                        findViewById<MediumTextView>(R.id.text_second_brand).text = mDefultBrandList!![1]
                        findViewById<MediumTextView>(R.id.text_third_brand).text = mDefultBrandList!![2]

                        mTypeId = mFirstBrandId
                    }
                    if (showThirdBrand) {
                        // 重置三级品牌
                        mThirdBrandId = ""
                        findViewById<MediumTextView>(R.id.text_third_brand).text = mDefultBrandList!![2]

                        mTypeId = mSecondBrandId
                    }
                    showLoading("")
                    mPage = 1
                    onLoadShopDataAction()
                }

                // Clears all three flags so the next header tap sets only its own level.
                override fun onDismissListener() {
                    // 重置状态
                    showFirstBrand = false
                    showSecondBrand = false
                    showThirdBrand = false
                    setDefultBrandStatus()
                }
            })
        }
    }

    /**
     * Reads the "brand" extra as a Serializable, null when absent; the Intent must carry extras.
     */
    fun getInitBrand(): BrandResp? {
        val bundle: Bundle = intent.extras!!
        return bundle.getSerializable("brand") as BrandResp?
    }

    /**
     * Gives -1 when there are no extras or no "adPId"; initData treats -1 as no topic filter.
     */
    fun getAdPId(): Int {
        val bundle: Bundle = intent.extras ?: return -1
        return bundle.getInt("adPId", -1)
    }

    /**
     * Needs extras; an absent "title" gives an empty title.
     */
    fun getShowTitle(): String {
        val bundle: Bundle = intent.extras!!
        return bundle.getString("title", "")
    }

    /**
     * Gives "" when there are no extras or no "brandId", which leaves brand_id and bid out of the
     * requests.
     */
    fun getBrandId(): String {
        val bundle: Bundle = intent.extras ?: return ""
        return bundle.getString("brandId", "")
    }

    /**
     * Needs extras; an absent "label" gives "", which sends no label filter.
     */
    fun getLabel(): String {
        val bundle: Bundle = intent.extras!!
        return bundle.getString("label", "")
    }

    /**
     * Shows the popup first and fills it once the response arrives. The parent id selects the
     * level the server returns: an empty pid for the first level, the first-level id with type 2
     * for the second, the second-level id with type 3 for the third.
     */
    fun loadBrandListAction() {
        mEasyPopup!!.show(findViewById(R.id.brand_layout), findViewById(R.id.smartRefreshLayout))

        val param: MutableMap<String, String> = HashMap()
        if (showFirstBrand) {
            param["pid"] = ""
        }
        if (showSecondBrand) {
            param["pid"] = mFirstBrandId
            param["type"] = "2"
        }
        if (showThirdBrand) {
            param["pid"] = mSecondBrandId
            param["type"] = "3"
        }
        if (mBrandId.isNotEmpty()) {
            param["brand_id"] = mBrandId
        }
        onRequestAction(HttpUrls.SHOP_PRODUCT_BRAND_URL, HttpUrls.getRequestBody(param), object : IRequestCallback {

            override fun onRequestSuccess(msg: String?, response: String?) {
                // "data" is parsed as a list of brands; for the open level, the entry whose
                // numeric id equals the current choice is flagged so the popup shows it as
                // selected.
                val jsonObject = JSONObject(response)
                val dataJson = jsonObject.getString("data")

                val gson = Gson()
                val list: List<BrandResp> = gson.fromJson(dataJson, object : TypeToken<List<BrandResp>>() {}.type)

                if (showFirstBrand && mFirstBrandId.isNotEmpty()) {
                    for (brand in list) {
                        if (brand.id == mFirstBrandId.toInt()) {
                            brand.isSelect = true
                            break
                        }
                    }
                }
                if (showSecondBrand && mSecondBrandId.isNotEmpty()) {
                    for (brand in list) {
                        if (brand.id == mSecondBrandId.toInt()) {
                            brand.isSelect = true
                            break
                        }
                    }
                }
                if (showThirdBrand && mThirdBrandId.isNotEmpty()) {
                    for (brand in list) {
                        if (brand.id == mThirdBrandId.toInt()) {
                            brand.isSelect = true
                            break
                        }
                    }
                }
                mEasyPopup!!.setBrandList(list)
            }

            // On error the popup is given no new list.
            override fun onRequestError(response: String?) {}

            override fun onRequestFinish() {}
        })
    }

    /**
     * Builds the product query from the current filters; keywords is always sent empty, and
     * city_name only when a location city name exists.
     */
    private fun onLoadShopDataAction() {
        val param: MutableMap<String, String> = HashMap()
        param["page"] = mPage.toString()
        if (mTypeId.isNotEmpty()) {
            param["typeid"] = mTypeId
        }
        if (mAdPId.isNotEmpty()) {
            param["ad_pid"] = mAdPId
        }
        if (mBrandId.isNotEmpty()) {
            param["bid"] = mBrandId
        }
        if (mLabel.isNotEmpty()) {
            param["label"] = mLabel
        }
        param["keywords"] = ""
        val cityName = getLocationCityName()
        if (cityName.isNotEmpty()) {
            param["city_name"] = cityName
        }
        onRequestAction(HttpUrls.SHOP_PRODUCT_URL, HttpUrls.getRequestBody(param), object : IRequestCallback {

            override fun onRequestSuccess(msg: String?, response: String?) {
                val jsonObject = JSONObject(response)
                val dataJson = jsonObject.getJSONObject("data")
                val productListJson = dataJson.getString("product_list")

                val gson = Gson()
                var list: List<ProductResp?>? = gson.fromJson(productListJson, object : TypeToken<List<ProductResp?>?>() {}.type)
                if (list == null) list = ArrayList()
                // An empty page, page 1 included, tells the refresh layout there is nothing more
                // to load.
                if (list.isEmpty()) {
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                }

                // Page 1 replaces the adapter data, so a new filter or a refresh drops earlier
                // pages; later pages are appended.
                if (mPage == 1) {
                    mGrideAdapter!!.setData(list)
                } else {
                    mGrideAdapter!!.addMoreData(list)
                }

                // The empty view depends on the adapter's total size, so an empty later page keeps
                // the items already loaded on screen.
                if (mGrideAdapter!!.data!!.size == 0) {
                    HHLog.w("没有数据")
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.shop_empty_layout).visibility = View.VISIBLE
                } else {
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.shop_empty_layout).visibility = View.GONE
                }
            }

            override fun onRequestError(response: String?) {
                // Page 1 is never stepped below; a failed later page is undone so load-more
                // retries it.
                if (mPage > 1) mPage--
            }

            // Closes the loading dialog and stops both the refresh and the load-more animations.
            override fun onRequestFinish() {
                hideLoading()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }
        })
    }

    /**
     * Fetches the three header titles in order from the "data" array. The first header keeps the
     * initial brand's title when one was passed in the extras.
     */
    private fun onLoadBrandTitleAction() {
        onRequestAction(HttpUrls.SHOP_BRAND_TITLE_URL, HttpUrls.getRequestBody(null), object : IRequestCallback {

            override fun onRequestSuccess(msg: String?, response: String?) {
                val jsonObject = JSONObject(response)
                val dataArray = jsonObject.optJSONArray("data")
                for (i in 0 until dataArray.length()) {
                    val s = dataArray[i].toString()
                    mDefultBrandList!!.add(s)
                }
                if (getInitBrand() == null) {
                    findViewById<MediumTextView>(R.id.text_first_brand).text = mDefultBrandList!![0]
                }
                findViewById<MediumTextView>(R.id.text_second_brand).text = mDefultBrandList!![1]
                findViewById<MediumTextView>(R.id.text_third_brand).text = mDefultBrandList!![2]
            }

            override fun onRequestError(response: String?) {
                // Without the server's titles, the headers' texts from the layout stand in for them.
                for (id in intArrayOf(R.id.text_first_brand, R.id.text_second_brand, R.id.text_third_brand)) {
                    mDefultBrandList!!.add(findViewById<MediumTextView>(id).text.toString())
                }
            }

            override fun onRequestFinish() {}
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Calls onCancelRequest after the base class's onDestroy.
        onCancelRequest()
    }
}
