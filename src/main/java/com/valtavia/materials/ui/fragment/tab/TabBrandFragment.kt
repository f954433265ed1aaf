/*
 * Category tab of the shop with three linked lists: a left column of categories, a two-column grid
 * of brands and a three-column grid of child entries. onVisibleToUser triggers the first full
 * load, and tapping a left item reloads the right side for that category. Tapping a grid item
 * opens a shop screen with a bundle built from the tapped item and the selected left item. After
 * any successful full load the left column begins with a synthetic entry of id -1, and
 * mLastPosition tracks the selected index, so both grid click handlers read the current category
 * through it.
 */
package com.valtavia.materials.ui.fragment.tab

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.materials.R
import com.valtavia.materials.adapter.shop.ShopBrandAdapter
import com.valtavia.materials.adapter.shop.ShopChildAdapter
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.BrandResp
import com.valtavia.materials.ui.act.shop.ShopBrandAct
import com.valtavia.materials.ui.act.shop.ShopDiscountAct
import com.valtavia.materials.ui.act.shop.ShopSearchAct
import org.json.JSONObject

class TabBrandFragment : ProFragment() {

    /**
     * Index of the selected left item. It starts at 0, matching the synthetic id -1 entry that a
     * full load inserts first and marks selected. A full load never resets it, and this stays
     * consistent because full loads happen only at first visibility or after tapping that entry at
     * index 0.
     */
    var mLastPosition = 0
    var mLeftAdapter: ShopBrandAdapter? = null
    /**
     * mBrandAdapter backs the two-column brand grid and mChildAdapter the three-column child grid;
     * both use ShopChildAdapter.
     */
    var mBrandAdapter : ShopChildAdapter? = null
    var mChildAdapter: ShopChildAdapter? = null

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    /**
     * onVisibleToUser dereferences mLeftAdapter with !!, so these recycler setups must run before
     * it.
     */
    override fun initView() {
        setToolBarVisible(true)
        setTitle("分类")
        setBackBtnVisible(false)
        initLeftRecyclerView()
        initBrandRecyclerView()
        initBrandChildRecyclerView()
    }

    override fun initListener() {
        requireView().findViewById<LinearLayout>(R.id.search_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onIntent(ShopSearchAct::class.java)
            }

        })
    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
        // A non-empty left list means data is already loaded, so repeated visibility does nothing;
        // if the first load failed, the list stays empty and the next visibility retries.
        if (mLeftAdapter!!.data.size > 0) {
            return
        }
        onLoadBrandAction(true, -1)
    }

    private fun initLeftRecyclerView() {
        val manager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_left).setLayoutManager(manager)
        mLeftAdapter = ShopBrandAdapter(requireView().findViewById(R.id.rv_left))
        requireView().findViewById<RecyclerView>(R.id.rv_left).setAdapter(mLeftAdapter)
        requireView().findViewById<RecyclerView>(R.id.rv_left).setItemAnimator(DefaultItemAnimator())
        mLeftAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(viewGroup: ViewGroup?, view: View, i: Int) {
                val resp = mLeftAdapter!!.data[i]
                // Tapping the already selected row does nothing, so no duplicate request is sent.
                if (mLastPosition == i) {
                    return
                }
                if (view.id == R.id.itemLayout) {
                    // Example: with rows [synthetic -1, id 5, id 8] and row 0 selected, tapping
                    // row 2 clears row 0, marks row 2, sets mLastPosition to 2 and requests pid 8
                    // with isLoadAll false.
                    mLeftAdapter!!.data[mLastPosition].isSelect = false
                    mLeftAdapter!!.notifyItemChanged(mLastPosition)
                    resp.isSelect = true
                    mLeftAdapter!!.notifyItemChanged(i)
                    mLastPosition = i
                    // Only the synthetic entry triggers a full reload, which rebuilds the left
                    // column too.
                    if (resp.id == -1) {
                        onLoadBrandAction(true, resp.id)
                    } else {
                        onLoadBrandAction(false, resp.id)
                    }
                }
            }

        })
    }

    fun initBrandRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rv_brand).setLayoutManager(GridLayoutManager(context, 2))
        mBrandAdapter = ShopChildAdapter(requireView().findViewById(R.id.rv_brand))
        requireView().findViewById<RecyclerView>(R.id.rv_brand).setAdapter(mBrandAdapter)
        requireView().findViewById<RecyclerView>(R.id.rv_brand).setItemAnimator(DefaultItemAnimator())
        mBrandAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(viewGroup: ViewGroup?, view: View, i: Int) {
                val resp = mBrandAdapter!!.data[i]
                if (view.id == R.id.itemLayout) {
                    val bundle = Bundle()
                    bundle.putString("title", resp.title)
                    // brandId is put as a String here, unlike the Int used for ShopBrandAct in the
                    // child grid.
                    bundle.putString("brandId", resp.id.toString())
                    val pResp = mLeftAdapter!!.data[mLastPosition]
                    // The selected category object is attached as "brand" only for a real
                    // category; under the synthetic entry the key is absent.
                    if (pResp.id != -1) {
                        bundle.putSerializable("brand", pResp)
                    }
                    onIntent(ShopDiscountAct::class.java, bundle)
                }
            }
        })
    }

    fun initBrandChildRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rv_brand_child).setLayoutManager(GridLayoutManager(context, 3))
        mChildAdapter = ShopChildAdapter(requireView().findViewById(R.id.rv_brand_child))
        requireView().findViewById<RecyclerView>(R.id.rv_brand_child).setAdapter(mChildAdapter)
        requireView().findViewById<RecyclerView>(R.id.rv_brand_child).setItemAnimator(DefaultItemAnimator())
        mChildAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(viewGroup: ViewGroup?, view: View, i: Int) {
                val resp = mChildAdapter!!.data[i]
                if (view.id == R.id.itemLayout) {
                    val leftResp = mLeftAdapter!!.data[mLastPosition]
                    val pId = leftResp.id
                    val bundle = Bundle()
                    bundle.putString("title", resp.title)
                    // Under the synthetic entry a child item opens ShopDiscountAct with a String
                    // brandId. Under a real category it opens ShopBrandAct with an Int brandId, so
                    // each receiver must read the matching type.
                    if (pId == -1) {
                        bundle.putString("brandId", resp.id.toString())
                        onIntent(ShopDiscountAct::class.java, bundle)
                    } else {
                        bundle.putInt("brandId", resp.id)
                        onIntent(ShopBrandAct::class.java, bundle)
                    }
                }
            }
        })
    }

    private fun onLoadBrandAction(isLoadAll: Boolean, pId: Int) {
        // The indicator is hidden in onRequestFinish, not in the success or error branches.
        showLoading("")
        val map: MutableMap<String, String> = HashMap()
        // Id -1 means no filter, so pid is left out of the request body.
        if (pId != -1) {
            map["pid"] = pId.toString()
        }
        onRequestAction(HttpUrls.SHOP_PRODUCT_BRAND_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                val `object` = JSONObject(response)
                // Full load: "data" fills the left column after the synthetic entry, "brand" fills
                // the brand grid, and the child section is hidden.
                if (isLoadAll) {
                    val list = Gson().fromJson<List<BrandResp>>(`object`.getString("data"), object : TypeToken<List<BrandResp?>?>() {}.type)
                    // Clearing before addFirstItem keeps the synthetic entry at index 0, which
                    // mLastPosition and both click handlers assume.
                    mLeftAdapter!!.clear()
                    val resp = BrandResp()
                    resp.setId(-1)
                    resp.setTitle("品牌")
                    resp.setSelect(true)
                    mLeftAdapter!!.addFirstItem(resp)
                    mLeftAdapter!!.addMoreData(list)
                    val brandList = Gson().fromJson<List<BrandResp>>(`object`.getString("brand"), object : TypeToken<List<BrandResp?>?>() {}.type)
                    mBrandAdapter!!.setData(brandList)
                    requireView().findViewById<RecyclerView>(R.id.rv_brand).setVisibility(View.VISIBLE)
                    requireView().findViewById<LinearLayout>(R.id.brand_empty_layout).setVisibility(View.GONE)
                    requireView().findViewById<LinearLayout>(R.id.child_layout).setVisibility(View.GONE)
                } else {
                    var brandList = Gson().fromJson<List<BrandResp>>(`object`.getString("brand"), object : TypeToken<List<BrandResp?>?>() {}.type)
                    // A JSON null under the key makes Gson return null, so it is replaced with an
                    // empty list before the size check.
                    if (brandList == null) {
                        brandList = ArrayList()
                    }
                    if (brandList.size == 0) {
                        // With no brands the grid is hidden and the empty layout is shown; the
                        // adapter keeps its previous items.
                        requireView().findViewById<RecyclerView>(R.id.rv_brand).setVisibility(View.GONE)
                        requireView().findViewById<LinearLayout>(R.id.brand_empty_layout).setVisibility(View.VISIBLE)
                    } else {
                        mBrandAdapter!!.setData(brandList)
                        requireView().findViewById<RecyclerView>(R.id.rv_brand).setVisibility(View.VISIBLE)
                        requireView().findViewById<LinearLayout>(R.id.brand_empty_layout).setVisibility(View.GONE)
                    }
                    // The child section is shown for every real category, with its own empty
                    // layout when "data" is empty.
                    requireView().findViewById<LinearLayout>(R.id.child_layout).setVisibility(View.VISIBLE)
                    var list = Gson().fromJson<List<BrandResp>>(`object`.getString("data"), object : TypeToken<List<BrandResp?>?>() {}.type)
                    if (list == null) {
                        list = ArrayList()
                    }
                    if (list.size == 0) {
                        requireView().findViewById<RecyclerView>(R.id.rv_brand_child).setVisibility(View.GONE)
                        requireView().findViewById<LinearLayout>(R.id.child_empty_layout).setVisibility(View.VISIBLE)
                    } else {
                        mChildAdapter!!.setData(list)
                        requireView().findViewById<RecyclerView>(R.id.rv_brand_child).setVisibility(View.VISIBLE)
                        requireView().findViewById<LinearLayout>(R.id.child_empty_layout).setVisibility(View.GONE)
                    }
                }
            }

            // Errors leave all lists and visibility untouched.
            override fun onRequestError(response: String?) {}
            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels requests started through onRequestAction once the fragment is destroyed.
        onCancelRequest()
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_home_tab_brand
    }

    override fun initData() {

    }
}
