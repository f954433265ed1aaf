/*
 * Shows a filter panel of three three-column grids (discounts, brands and child categories) and
 * passes the chosen ids to the hosting ShopListAct. The host fills the grids through the
 * set*DataList methods, and each of those methods loads only once. Choosing a brand, or resetting,
 * fetches that brand's child categories from the server and replaces the child grid. The brand and
 * child grids start collapsed to six items, and their "all" labels switch between that prefix and
 * the full list. Discounts and children allow many selections and brands allow one; every
 * selection is stored in the isSelect flag of a BrandResp.
 */
package com.valtavia.materials.ui.fragment.shop

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.BrandResp
import com.valtavia.materials.ui.act.shop.ShopListAct

import org.json.JSONObject

class ShopMenuFragment : ProFragment() {
    /**
     * Index of the selected brand. It is valid in both mBrandList and the brand adapter's data,
     * because the collapsed grid is always a prefix of mBrandList. It starts at 0 to match the
     * placeholder that setBrandDataList selects.
     */
    var mLastPosition = 0
    var mDisCountAdapter: DisCountAdapter? = null
    /**
     * The same list object the discount adapter shows after setDiscountDataList, so the isSelect
     * flips made by the click handler are seen by reset and confirm.
     */
    var mDisCountList: ArrayList<BrandResp>? = null

    var mBrandAdapter: BrandAdapter? = null
    /**
     * The full brand list, with the id -1 placeholder at index 0. The adapter may hold only its
     * first six entries.
     */
    var mBrandList: ArrayList<BrandResp>? = null

    var mChildAdapter: ChildAdapter? = null
    /**
     * The full child list, refilled in place by each child fetch. Like mBrandList, the adapter may
     * show only a six-item prefix of it.
     */
    var mChildList: ArrayList<BrandResp>? = null

    override fun getRootLayoutResID(): Int {
        return R.layout.act_shop_menu
    }

    override fun initData() {}

    /**
     * The listeners and the set*DataList methods dereference, with !!, the lists and adapters that
     * these calls create, so this must run before them.
     */
    override fun initView() {
        hideToolbar()
        initDiscountRecyclerView()
        initBrandRecyclerView()
        initChildRecyclerView()
    }

    override fun initListener() {
        //品牌展开/收起
        requireView().findViewById<MediumTextView>(R.id.text_brand_all).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // More than six items shown means the grid is expanded, so it collapses to indices
                // 0..5 of the full list; otherwise the full list is shown. With 11 entries, taps
                // go 6 → 11 → 6. With six or fewer entries, the full list is shown either way.
                if (mBrandAdapter!!.data.size > 6) {
                    val arr = ArrayList<BrandResp>()
                    for (i in 0..5) {
                        arr.add(mBrandList!![i])
                    }
                    mBrandAdapter!!.data = arr
                } else {
                    mBrandAdapter!!.data = mBrandList
                }
            }
        })

        //子级分类展开/收起
        requireView().findViewById<MediumTextView>(R.id.text_child_all).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The same toggle for children. Items come from mChildList, which the latest child
                // fetch refilled.
                if (mChildAdapter!!.data.size > 6) {
                    val arr = ArrayList<BrandResp>()
                    for (i in 0..5) {
                        arr.add(mChildList!![i])
                    }
                    mChildAdapter!!.data = arr
                } else {
                    mChildAdapter!!.data = mChildList
                }
            }
        })

        //重置
        requireView().findViewById<MediumTextView>(R.id.text_reset).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                for (resp in mDisCountList!!) {
                    resp.isSelect = false
                }
                mDisCountAdapter!!.notifyDataSetChanged()

                for (resp in mBrandList!!) {
                    resp.isSelect = false
                }
                // Index 0 is the id -1 placeholder added by setBrandDataList, so brand data must
                // already be set. Selecting the placeholder and reloading with -1 brings the child
                // grid back to brand logos. Child selections go away only when that reload
                // succeeds and replaces the contents of mChildList.
                val resp = mBrandList!![0]
                resp.isSelect = true
                mLastPosition = 0
                mBrandAdapter!!.notifyDataSetChanged()
                requireView().findViewById<BoldTextView>(R.id.text_child_title).text = resp.title
                onLoadBrandAction(resp.id)
            }
        })

        //筛选
        requireView().findViewById<MediumTextView>(R.id.text_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Joins the selected discount ids with commas, then drops the trailing comma: ids
                // 3 and 7 give "3,7," and then "3,7".
                var ids = ""
                for (resp in mDisCountAdapter!!.getData()) {
                    if (resp.isSelect) {
                        ids += resp.id.toString() + ","
                    }
                }
                if (ids.isNotEmpty()) {
                    ids = ids.substring(0, ids.length - 1)
                }

                var brandId = ""
                // Keeps the last selected item in the brand adapter's current data. The id -1
                // placeholder maps to no brand.
                for (resp in mBrandAdapter!!.getData()) {
                    if (resp.isSelect) {
                        brandId = resp.id.toString()
                    }
                }
                if ("-1" == brandId) {
                    brandId = ""
                }

                var catId = ""
                for (resp in mChildAdapter!!.getData()) {
                    if (resp.isSelect) {
                        catId += resp.id.toString() + ","
                    }
                }
                if (catId.isNotEmpty()) {
                    catId = catId.substring(0, catId.length - 1)
                }
                // If nothing is chosen in any grid, a toast is shown and no filter is sent.
                if ((ids.isEmpty()) && (brandId.isEmpty()) && (catId.isEmpty())) {
                    showToast("请选择筛选条件")
                    return
                }
                // The context is cast to ShopListAct, so this fragment must be hosted there. If
                // either the brand or the categories are empty, the three strings are passed in
                // order. When both are present, catId goes in the second slot and the third is
                // empty.
                if (brandId.isEmpty()) {
                    (context as ShopListAct).onScreeningAction(ids, brandId, catId)
                } else if (catId.isEmpty()) {
                    (context as ShopListAct).onScreeningAction(ids, brandId, catId)
                } else {
                    (context as ShopListAct).onScreeningAction(ids, catId, "")
                }
            }
        })
    }

    /**
     * 初始化优惠RecyclerView
     */
    fun initDiscountRecyclerView() {
        // Empty until setDiscountDataList fills it and hands it to the adapter.
        mDisCountList = ArrayList()
        requireView().findViewById<RecyclerView>(R.id.rv_discount).setHasFixedSize(true)
        // Nested scrolling is off, so the grid does not scroll on its own. The layout manager
        // below places three cells per row.
        requireView().findViewById<RecyclerView>(R.id.rv_discount).setNestedScrollingEnabled(false)
        requireView().findViewById<RecyclerView>(R.id.rv_discount).setFocusableInTouchMode(false)
        mDisCountAdapter = DisCountAdapter(requireView().findViewById<RecyclerView>(R.id.rv_discount))
        requireView().findViewById<RecyclerView>(R.id.rv_discount).setLayoutManager(GridLayoutManager(context, 3))
        requireView().findViewById<RecyclerView>(R.id.rv_discount).setAdapter(mDisCountAdapter)
        requireView().findViewById<RecyclerView>(R.id.rv_discount).setItemAnimator(DefaultItemAnimator())
        mDisCountAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup, childView: View, position: Int) {
                val resp = mDisCountAdapter!!.data[position]
                when (childView.id) {
                    R.id.itemLayout -> {
                        // Each tap flips the item's selection and redraws only that row.
                        resp.isSelect = !resp.isSelect
                        mDisCountAdapter!!.notifyItemChanged(position)
                    }
                }
            }
        })
    }

    /**
     * 初始化品牌RecyclerView
     */
    fun initBrandRecyclerView() {
        mBrandList = ArrayList()
        requireView().findViewById<RecyclerView>(R.id.rv_left).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_left).setNestedScrollingEnabled(false)
        requireView().findViewById<RecyclerView>(R.id.rv_left).setFocusableInTouchMode(false)
        mBrandAdapter = BrandAdapter(requireView().findViewById(R.id.rv_left))
        requireView().findViewById<RecyclerView>(R.id.rv_left).setLayoutManager(GridLayoutManager(context, 3))
        requireView().findViewById<RecyclerView>(R.id.rv_left).setAdapter(mBrandAdapter)
        requireView().findViewById<RecyclerView>(R.id.rv_left).setItemAnimator(DefaultItemAnimator())
        mBrandAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup, childView: View, position: Int) {
                val resp = mBrandAdapter!!.data[position]
                when (childView.id) {
                    R.id.itemLayout -> {
                        // The full list, as the last choice may be beyond a collapsed grid.
                        mBrandList!![mLastPosition].isSelect = false
                        mBrandAdapter!!.notifyItemChanged(mLastPosition)

                        // The previous choice is cleared above before this one is marked. The
                        // child title then follows the new brand, and that brand's categories are
                        // fetched.
                        resp.isSelect = true
                        mBrandAdapter!!.notifyItemChanged(position)
                        mLastPosition = position
                        requireView().findViewById<BoldTextView>(R.id.text_child_title).text = resp.title
                        onLoadBrandAction(resp.id)
                    }
                }
            }
        })
    }

    /**
     * 初始化子级RecyclerView
     */
    fun initChildRecyclerView() {
        mChildList = ArrayList()
        requireView().findViewById<RecyclerView>(R.id.rv_brand).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_brand).setNestedScrollingEnabled(false)
        requireView().findViewById<RecyclerView>(R.id.rv_brand).setFocusableInTouchMode(false)
        mChildAdapter = ChildAdapter(requireView().findViewById(R.id.rv_brand))
        mChildAdapter!!.isShowImg = true
        requireView().findViewById<RecyclerView>(R.id.rv_brand).setLayoutManager(GridLayoutManager(context, 3))
        requireView().findViewById<RecyclerView>(R.id.rv_brand).setAdapter(mChildAdapter)
        requireView().findViewById<RecyclerView>(R.id.rv_brand).setItemAnimator(DefaultItemAnimator())
        mChildAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup, childView: View, position: Int) {
                val resp = mChildAdapter!!.data[position]
                when (childView.id) {
                    R.id.itemLayout -> {
                        // Children allow many selections, like discounts: each tap flips one item.
                        resp.isSelect = !resp.isSelect
                        mChildAdapter!!.notifyItemChanged(position)
                    }
                }
            }
        })
    }

    /**
     * 加载优惠，如果已经有数据了就不需要加载了
     */
    fun setDiscountDataList(disList: ArrayList<BrandResp>) {
        // Only the first non-empty list is kept, and later calls return early. An empty disList
        // leaves the grid open to a later load.
        if (mDisCountList!!.size > 0) {
            return
        }
        mDisCountList!!.addAll(disList)
        mDisCountAdapter!!.data = mDisCountList
    }

    /**
     * 加载品牌，如果已经有数据了就不需要加载了
     */
    fun setBrandDataList(brandList: ArrayList<BrandResp>) {
        if (mBrandList!!.size > 0) {
            return
        }
        // Placeholder entry with id -1, selected by default. Confirm maps it to an empty brandId,
        // and onLoadBrandAction treats -1 as sending no pid.
        val resp = BrandResp()
        resp.id = -1
        resp.title = "品牌"
        resp.isSelect = true
        mBrandList!!.add(resp)
        mBrandList!!.addAll(brandList)
        // Example: 8 brands plus the placeholder make 9 entries, so the grid shows the placeholder
        // and the first five brands.
        if (mBrandList!!.size > 6) {
            val arr = java.util.ArrayList<BrandResp>()
            for (i in 0..5) {
                arr.add(mBrandList!![i])
            }
            mBrandAdapter!!.data = arr
        } else {
            mBrandAdapter!!.data = mBrandList
        }
    }
    /**
     * 加载分类级，如果已经有数据了就不需要加载了
     */
    fun setChildDataList(childList: ArrayList<BrandResp>) {
        if (mChildList!!.size > 0) {
            return
        }
        mChildList!!.addAll(childList)
        // The same six-item prefix as for brands. isShowImg is set again here before the data
        // assignment rebinds the grid, while the short branch keeps whatever mode is current.
        if (mChildList!!.size > 6) {
            val arr = java.util.ArrayList<BrandResp>()
            for (i in 0..5) {
                arr.add(mChildList!![i])
            }
            mChildAdapter!!.isShowImg = true
            mChildAdapter!!.data = arr
        } else {
            mChildAdapter!!.data = mChildList
        }
    }

    /**
     * 加载底部子级数据
     */
    private fun onLoadBrandAction(pId: Int) {
        // The loading indicator is shown here and hidden in onRequestFinish.
        showLoading("")
        val params: MutableMap<String, String> = HashMap()
        // Id -1 adds no pid, so the request body is built from an empty map.
        if (pId != -1) {
            params["pid"] = pId.toString()
        }
        onRequestAction(HttpUrls.SHOP_PRODUCT_BRAND_URL, HttpUrls.getRequestBody(params), object: IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                var json = response
                val dataJson = JSONObject(json)
                // The two cases read different keys of the response object: "brand" for the
                // placeholder and "data" for a real brand. JSONObject.getString throws
                // JSONException if the key is absent.
                if (pId == -1) {
                    json = dataJson.getString("brand")
                } else {
                    json = dataJson.getString("data")
                }
                // A JSON null parses to null and is replaced by an empty list, which empties the
                // child grid.
                var arr = Gson().fromJson(json, object : TypeToken<List<BrandResp?>?>() {}.type) as List<BrandResp>?
                if (arr == null) {
                    arr = java.util.ArrayList()
                }
                // The list is refilled in place, so mChildList stays the same object that the
                // toggle handler and the collapsed copies read from.
                mChildList!!.clear()
                mChildList!!.addAll(arr)
                // The mode is set before the data assignment below, so the rebind shows logos for
                // the brand list and text for a brand's categories.
                if (pId == -1) {
                    mChildAdapter!!.isShowImg = true
                } else {
                    mChildAdapter!!.isShowImg = false
                }
                if (mChildList!!.size > 6) {
                    val arr : ArrayList<BrandResp> = java.util.ArrayList()
                    for (i in 0..5) {
                        arr.add(mChildList!![i])
                    }
                    mChildAdapter!!.data = arr
                } else {
                    mChildAdapter!!.data = mChildList
                }
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            // Errors leave mChildList and the grid as they were.
            override fun onRequestError(response: String?) {
            }
        })
    }

    /**
     * Binds a text-only cell on the shared item layout. The status marker and logo frame are
     * always hidden, and a selected item shows theme-colored text on a theme frame.
     */
    class DisCountAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<BrandResp>(recyclerView, R.layout.act_shop_menu_item) {
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: BrandResp) {
            val textView = helper.getTextView(R.id.text_name)
            textView.text = model.title
            helper.setVisibility(R.id.text_layout, View.VISIBLE)
            helper.setVisibility(R.id.text_status, View.GONE)
            helper.setVisibility(R.id.fl_content, View.GONE)
            if (model.isSelect) {
                textView.setTextColor(Color.parseColor("#01c3c5"))
                textView.setBackgroundResource(R.drawable.base_frame_theme)
            } else {
                textView.setTextColor(Color.parseColor("#000000"))
                textView.setBackgroundResource(R.drawable.base_frame_gray)
            }
        }
    }

    /**
     * Binds like DisCountAdapter, except that the text status marker is visible on the selected
     * brand.
     */
    class BrandAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<BrandResp>(recyclerView, R.layout.act_shop_menu_item) {
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: BrandResp) {
            val textView = helper.getTextView(R.id.text_name)
            textView.text = model.title
            helper.setVisibility(R.id.text_layout, View.VISIBLE)
            helper.setVisibility(R.id.fl_content, View.GONE)
            if (model.isSelect) {
                textView.setTextColor(Color.parseColor("#01c3c5"))
                textView.setBackgroundResource(R.drawable.base_frame_theme)
                helper.setVisibility(R.id.text_status, View.VISIBLE)
            } else {
                textView.setTextColor(Color.parseColor("#000000"))
                textView.setBackgroundResource(R.drawable.base_frame_gray)
                helper.setVisibility(R.id.text_status, View.GONE)
            }
        }
    }

    /**
     * Binds the shared item layout either as text, like BrandAdapter, or as a logo loaded from
     * imgurl, depending on isShowImg.
     */
    class ChildAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<BrandResp>(recyclerView, R.layout.act_shop_menu_item) {
        /**
         * False means text rows. initChildRecyclerView switches it to logos before any data
         * arrives. A change takes effect on the next bind only. Callers assign data or notify
         * afterwards to redraw.
         */
        var isShowImg: Boolean = false
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: BrandResp) {
            // Each branch sets the other mode's views as well, because a recycled holder may have
            // last been bound in the other mode.
            if (isShowImg) {
                helper.setVisibility(R.id.text_layout, View.GONE)
                val layout = helper.getView(R.id.fl_content) as RelativeLayout
                layout.visibility = View.VISIBLE
                val img = helper.getImageView(R.id.img_logo)
                ImageUtil.getInstance().loadImage(mContext, img, model.imgurl)
                if (model.isSelect) {
                    layout.setBackgroundResource(R.drawable.base_frame_theme)
                    helper.setVisibility(R.id.img_status, View.VISIBLE)
                } else {
                    layout.setBackgroundResource(R.drawable.base_frame_gray)
                    helper.setVisibility(R.id.img_status, View.GONE)
                }
            } else {
                helper.setVisibility(R.id.text_layout, View.VISIBLE)
                helper.setVisibility(R.id.fl_content, View.GONE)
                val textView = helper.getTextView(R.id.text_name)
                textView.text = model.title
                if (model.isSelect) {
                    textView.setTextColor(Color.parseColor("#01c3c5"))
                    textView.setBackgroundResource(R.drawable.base_frame_theme)
                    helper.setVisibility(R.id.text_status, View.VISIBLE)
                } else {
                    textView.setTextColor(Color.parseColor("#000000"))
                    textView.setBackgroundResource(R.drawable.base_frame_gray)
                    helper.setVisibility(R.id.text_status, View.GONE)
                }
            }
        }
    }

    /**
     * Empty; the initial grid data comes from the host through the set*DataList methods.
     */
    override fun processLogic(savedInstanceState: Bundle?) {}
}
