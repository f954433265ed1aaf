/*
 * Shows the user's collected products as a paged, pull-to-refresh list, and lets the user open a
 * product, remove one favourite, or clear them all. Becoming visible and pull-to-refresh both
 * reset mPage to 1 and replace the adapter data. Load-more increments mPage and appends the new
 * page. mPage is shared between these triggers and the response handlers, which roll it back when
 * a request fails. Each successful change toggles between the list and the empty layout, and shows
 * or hides the toolbar's right text, which initData wires to clear-all.
 */
package com.valtavia.materials.ui.fragment.user

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.materials.R
import com.valtavia.materials.adapter.user.CollectionAdapter
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.ProductResp
import com.valtavia.materials.ui.act.shop.ShopDetailsAct
import com.valtavia.materials.utils.dialog.TipsDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.json.JSONObject

/**
 * 用户收藏界面
 */
class UserCollectionFragment : ProFragment() {

    /**
     * Page number sent with each list request. It is incremented before a load-more request and
     * decremented if that request fails, so a failed request for page 3 leaves it at 2.
     */
    var mPage = 1    //请求页数
    /**
     * Created in initView; later !! accesses in clicks and request callbacks assume initView has
     * already run.
     */
    var mAdapter: CollectionAdapter? = null

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_user_collection
    }

    override fun initView() {
        setToolBarVisible(true)
        setTitle("我的收藏")
        setRightTextView("清空")

        initRefreshView()
        // requireView() throws if the fragment's view does not exist, so these lookups are only
        // valid while the view is alive.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        mAdapter = CollectionAdapter(requireView().findViewById(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        // The position is the adapter index of the clicked row. itemLayout opens the product's
        // details with its id under "pId"; del_layout asks for confirmation before removing that
        // one favourite.
        mAdapter!!.setOnItemChildClickListener { parent, childView, position ->
            val item = mAdapter!!.data[position]
            if (childView.id == R.id.itemLayout) {
                val bundle = Bundle().run {
                    putInt("pId", item.id)
                    this
                }
                onIntent(ShopDetailsAct::class.java, bundle)
            } else if (childView.id == R.id.del_layout) {
                val dialog = TipsDialog(context) { v ->
                    if (v.id == R.id.tv_confirm) {
                        onCollectAction(item.id, position)
                    }
                }
                dialog.show()
                dialog.setTipsTitle("提示")
                dialog.setTips("确定要取消收藏该商品吗？")
            }
        }
    }

    override fun initListener() {

    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun initData() {
        // The toolbar's right text ("清空") opens a confirmation dialog, and only its confirm view
        // clears every favourite.
        toolbarRightText.setOnClickListener {
            val dialog = TipsDialog(context) { v ->
                if (v.id == R.id.tv_confirm) {
                    cancelAllCollectAction()
                }
            }
            dialog.show()
            dialog.setTipsTitle("提示")
            dialog.setTips("确定要取消收藏的所有商品吗？")
        }
    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
        // Every time the fragment becomes visible it reloads from the first page, replacing any
        // pages loaded earlier.
        mPage = 1
        onLoadCollectionListAction()
    }

    private fun initRefreshView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            mPage = 1
            onLoadCollectionListAction()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            mPage++
            onLoadCollectionListAction()
        }
    }

    /**
     * Sends uid, token and page, then parses the response's "data" field as a JSON array of
     * ProductResp.
     */
    private fun onLoadCollectionListAction() {
        showLoading("")
        val map: MutableMap<String, String> = HashMap()
        map["uid"] = uId.toString()
        map["token"] = token
        map["page"] = mPage.toString()
        onRequestAction(HttpUrls.SHOP_PRODUCT_COLLECTION_URL, HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    val string = JSONObject(response)
                        .getString("data")
                    val gson = Gson()
                    val type = object : TypeToken<List<ProductResp>>() {}.type
                    // Gson returns null for a JSON null, so that case becomes an empty list
                    // instead of failing later.
                    var list: List<ProductResp>? = gson.fromJson(string, type)
                    if (list == null) {
                        list = arrayListOf()
                    }
                    // Any empty page, including an empty first page, tells the layout that there
                    // is no more data to load.
                    if (list.isEmpty()) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                    }
                    // Page 1 replaces the list and later pages append. For example, after pages 1
                    // and 2 are loaded, a refresh sets mPage to 1 and its response replaces both
                    // pages.
                    if (mPage == 1) {
                        mAdapter!!.data = list
                    } else {
                        mAdapter!!.addMoreData(list)
                    }
                    // The check runs on the merged adapter data, so an empty later page keeps the
                    // existing list on screen. Only a list with no items shows the empty layout
                    // and hides the clear button.
                    if (mAdapter!!.data.isEmpty()) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.collection_empty_layout).visibility = View.VISIBLE
                        hidRightView()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.collection_empty_layout).visibility = View.GONE
                        showRightView()
                    }
                }

                override fun onRequestFinish() {
                    hideLoading()
                    // Ends both refresh and load-more states, since this callback does not know
                    // which gesture started the request.
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                }

                override fun onRequestError(response: String) {
                    // Undoes the load-more increment so that the next attempt asks for the same
                    // page; page 1 is never lowered.
                    if (mPage > 1) mPage--
                }

            })
    }

    /**
     * 取消收藏
     */
    fun onCollectAction(pId: Int, position: Int) {
        // Sends the product id as return_id. On success it removes the row locally instead of
        // reloading, then applies the same empty-state switch as list loading.
        showLoading("")
        val map: MutableMap<String, String> = HashMap()
        map["uid"] = uId.toString()
        map["token"] = token
        map["return_id"] = pId.toString()
        onRequestAction(HttpUrls.SHOP_COLLECT_URL, HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    showToast(msg)
                    mAdapter!!.removeItem(position)
                    if (mAdapter!!.data.isEmpty()) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.collection_empty_layout).visibility = View.VISIBLE
                        hidRightView()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.collection_empty_layout).visibility = View.GONE
                        showRightView()
                    }
                }

                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestError(response: String) {

                }

            })
    }

    /**
     * 清空所有收藏
     */
    fun cancelAllCollectAction() {
        showLoading("")
        val map: MutableMap<String, String> = HashMap()
        map["uid"] = uId.toString()
        map["token"] = token
        // collect_all is "1" for this request. Success clears the adapter and shows the empty
        // layout directly, without another list request.
        map["collect_all"] = "1"
        onRequestAction(HttpUrls.SHOP_CANCEL_ALL_COLLECT_URL, HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    showToast(msg)
                    mAdapter!!.clear()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.collection_empty_layout).visibility = View.VISIBLE
                    hidRightView()
                }

                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestError(response: String) {

                }

            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Asks the base class to cancel outstanding requests, whose callbacks read the view and
        // the adapter.
        onCancelRequest()
    }
}
