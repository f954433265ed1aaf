/*
 * Shows the tracking trace for one order's shipment, using the intent's "orderId" and "wuliuId"
 * extras. init sets up pull-to-refresh and the list, and initData starts the first load. Each load
 * posts both ids with the user's uid and token. It then fills the adapter, or swaps the list for
 * an empty-state layout when no trace entries come back. Refresh repeats the same request, and
 * load-more ends at once because there is no paging.
 */
package com.valtavia.materials.ui.act.shop.order

import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.materials.R
import com.valtavia.materials.adapter.shop.order.OrderLogisticsAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.LogisticsResp
import kotlinx.android.synthetic.main.act_order_logistics.*
import org.json.JSONObject

class OrderLogisticsAct : ProAct() {

    /**
     * Created in initRecyclerView and dereferenced with !! in the response callback.
     */
    var mAdapter: OrderLogisticsAdapter? = null

    override fun init() {
        setTitle("查看物流")
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initData() {
        onLoadLogisticsAction()
    }

    private fun initRefreshLayout() {
        // One request returns the whole trace, so load-more only closes its spinner.
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setOnRefreshListener {
            onLoadLogisticsAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            smartRefreshLayout.finishLoadMore()
        }
    }

    private fun initRecyclerView() {
        recyclerView.setHasFixedSize(true)
        recyclerView.setNestedScrollingEnabled(false)
        recyclerView.setFocusableInTouchMode(false)
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = OrderLogisticsAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        mAdapter!!.setOnItemChildClickListener { viewGroup, view, i ->
            val resp = mAdapter!!.data[i]
        }
    }

    fun getOrderId(): Int {
        val extras = intent.extras ?: return 0
        return extras.getInt("orderId", 0)
    }

    /**
     * Returns 0 when the extras or the key are missing. Only the order id is checked before
     * loading, so a 0 here is still sent as wuliu_id.
     */
    fun getWuLiuId(): Int {
        val extras = intent.extras ?: return 0
        return extras.getInt("wuliuId", 0)
    }

    private fun onLoadLogisticsAction() {
        // An order id of 0 means the "orderId" extra was absent. The load stops with a toast
        // before any loading dialog is shown or request is sent.
        if (getOrderId() == 0) {
            showToast("订单有误")
            return
        }

        showLoading("")

        val paramsMap = HashMap<String, String>()
        paramsMap["uid"] = getUId().toString()
        paramsMap["token"] = getToken()
        paramsMap["order_id"] = getOrderId().toString()
        paramsMap["wuliu_id"] = getWuLiuId().toString()
        onRequestAction(
            HttpUrls.ORDER_LOGISTICS_URL,
            HttpUrls.getRequestBody(paramsMap),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    // Expects the trace array at data.wuliu_info.Traces. Traces is read as a
                    // string and parsed by Gson into LogisticsResp entries.
                    val dataJson =
                        JSONObject(response).getJSONObject("data").getJSONObject("wuliu_info")
                    val listType = object : TypeToken<MutableList<LogisticsResp>?>() {}.type
                    val list: List<LogisticsResp>? =
                        Gson().fromJson(dataJson.getString("Traces"), listType)
                    val dataList = list ?: ArrayList()
                    // A null or empty Traces hides the whole refresh layout and shows
                    // logistics_empty_layout, and a later non-empty result reverses this. In the
                    // empty case the adapter is not cleared, so it keeps any rows from an earlier
                    // load while hidden.
                    if (dataList.size == 0) {
                        smartRefreshLayout.visibility = View.GONE
                        logistics_empty_layout.visibility = View.VISIBLE
                    } else {
                        smartRefreshLayout.visibility = View.VISIBLE
                        logistics_empty_layout.visibility = View.GONE
                        mAdapter!!.setData(dataList)
                    }
                }

                override fun onRequestError(response: String) {
                }

                // Clears the loading dialog and the refresh spinner, and marks load-more as having
                // no more data.
                override fun onRequestFinish() {
                    hideLoading()
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            })
    }

    /**
     * Cancels pending requests, because the success callback updates this activity's views and
     * adapter.
     */
    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_order_logistics
    }

    override fun initListener() {
    }
}
