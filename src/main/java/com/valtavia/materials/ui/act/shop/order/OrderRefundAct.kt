/*
 * Shows a paged list of orders fetched with type "5" and lets the user open, for each row, either
 * the order details screen or the refund details screen. initData, pull-to-refresh and a
 * successful return from the refund screen all reset mPage to 1, while load-more raises it.
 * onLoadOrderListAction posts the credentials and page, and its callback replaces the adapter rows
 * on page 1 or appends them on later pages. mPage is the state the listeners and the callback
 * share, and the callback decides from it whether to replace or append.
 */
package com.valtavia.materials.ui.act.shop.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.materials.R
import com.valtavia.materials.adapter.shop.order.OrderListAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.OrderResp
import kotlinx.android.synthetic.main.act_order_refund.*
import org.json.JSONObject

/**
 * @describe 退款商品
 */
class OrderRefundAct: ProAct() {

    /** 订单列表适配器 */
    var mAdapter: OrderListAdapter? = null

    /** 订单列表页码 */
    var mPage = 1


    override fun getLayoutId(): Int {
        return R.layout.act_order_refund
    }

    /**
     * The adapter is created here, and the load callback dereferences mAdapter with !!, so it must
     * exist before any response arrives.
     */
    override fun init() {
        setTitle("退款商品")
        initRefreshLayout()
        initOrderRecyclerView()
    }

    override fun initListener() {
    }

    override fun initData() {
        showLoading("")
        // Resetting to page 1 makes the response replace the list instead of appending to it.
        mPage = 1
        onLoadOrderListAction()
    }

    /* 初始化刷新控件 */
    private fun initRefreshLayout() {
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setOnRefreshListener { mPage = 1 ; onLoadOrderListAction() }
        // The page number is raised before the request, so the callback sees the new page and
        // appends its rows; a failed request lowers it again.
        smartRefreshLayout.setOnLoadMoreListener { mPage++ ; onLoadOrderListAction() }
    }

    /* 初始化订单列表 */
    private fun initOrderRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        mAdapter = OrderListAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        /* 订单列表点击事件 */
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                // position indexes the adapter's current rows, and item.id becomes the orderId for
                // either target screen.
                val item = mAdapter!!.data[position]
                val bundle = Bundle()

                if (childView!!.id == R.id.text_details) {
                    // Only the details screen receives afterType; the refund screen gets orderId
                    // alone.
                    bundle.putInt("afterType", 1)
                    bundle.putInt("orderId", item.id)
                    onIntent(OrderDetailsAct::class.java, bundle)

                } else if (childView.id == R.id.text_refund) {
                    bundle.putInt("orderId", item.id)
                    // 8888 must match the check in onActivityResult, which reloads the list when
                    // this screen returns.
                    onIntentForResult(OrderRefundDetailsAct::class.java, bundle, 8888)

                }
            }
        })
    }

    /* 加载订单列表 */
    private fun onLoadOrderListAction() {
        val map = mutableMapOf<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        // Fixed for every page request; only the page value changes between calls.
        map["type"] = "5"
        map["page"] = mPage.toString()

        onRequestAction(HttpUrls.ORDER_LIST_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // The rows are read from the "data" field, and JSONObject.getString throws if that
                // field is absent.
                val respBody = JSONObject(response).getString("data")

                val result: MutableList<OrderResp>? = Gson().fromJson(respBody, object : TypeToken<MutableList<OrderResp>>(){}.type)
                // A null parse result counts as an empty page, so both the no-more-data check and
                // the empty-state check below see size 0.
                val data: MutableList<OrderResp> = result ?: mutableListOf()

                /* 没有更多数据时处理 */
                if (data.size == 0) smartRefreshLayout.finishLoadMoreWithNoMoreData()

                // For example, a refresh sets mPage to 1, so the rows are replaced and the list
                // scrolls to the top. After two load-mores mPage is 3 and the rows are appended.
                if (mPage == 1) {
                    mAdapter!!.setData(data)
                    (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
                    (recyclerView.layoutManager as LinearLayoutManager).stackFromEnd = true
                } else {
                    mAdapter!!.addMoreData(data)
                }

                // Empty state depends on the adapter's total rows, not this page. An empty page 3
                // after 20 rows keeps the list visible.
                if (mAdapter!!.data.size == 0) {
                    smartRefreshLayout.visibility = View.GONE
                    order_empty_layout.visibility = View.VISIBLE
                } else {
                    smartRefreshLayout.visibility = View.VISIBLE
                    order_empty_layout.visibility = View.GONE
                }
            }

            override fun onRequestError(response: String) {
                // Undoes the load-more increment so the next attempt asks for the same page; page
                // 1 is never lowered.
                if (mPage > 1) mPage--
            }

            // Clears the loading dialog and both refresh indicators when the request ends.
            override fun onRequestFinish() {
                hideLoading()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }

        })

    }


    /* 取消订单 */
    private fun onCancelOrderAction(orderId: Int, url: String) {
        showLoading("")

        val map = mutableMapOf<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        // The order id and credentials are posted to whichever url the caller passes.
        map["order_id"] = orderId.toString()

        onRequestAction(url, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                showLoading("")
                // On success the list is reloaded from page 1 so the rows reflect the change.
                mPage = 1
                onLoadOrderListAction()

            }

            override fun onRequestError(response: String) {
            }

            override fun onRequestFinish() {
                hideLoading()
            }

        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode and data are ignored, so any return from the refund screen reloads from page
        // 1.
        if (requestCode == 8888) {
            showLoading("")
            mPage = 1
            onLoadOrderListAction()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending requests are cancelled when the screen is destroyed.
        onCancelRequest()
    }
}
