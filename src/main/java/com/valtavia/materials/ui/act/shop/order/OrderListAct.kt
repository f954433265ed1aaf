/*
 * Shows the user's shop orders as a paged list filtered by status tab, and turns each order's
 * buttons into delete, cancel or confirm-receipt requests, or into launches of the logistics,
 * details, payment, comment and refund screens. The selected tab position becomes mType, and mType
 * with mPage decides what onLoadOrderListAction fetches: page 1 replaces the adapter's data, and
 * later pages are appended. Tab changes, pull-to-refresh, successful order actions and any return
 * with request code 8888 all reset mPage to 1 and reload. The balance from the latest list
 * response is kept in mBalance and handed to the payment screen.
 */
package com.valtavia.materials.ui.act.shop.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import com.androidkun.xtablayout.XTabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.adapter.shop.order.OrderListAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.LogisticsResp
import com.valtavia.materials.http.resp.OrderCommentItem
import com.valtavia.materials.http.resp.OrderPrepayResp
import com.valtavia.materials.http.resp.OrderResp
import com.valtavia.materials.utils.dialog.OrderWuliuDialog
import com.valtavia.materials.utils.dialog.TipsDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import org.json.JSONObject

class OrderListAct: ProAct() {

    /**
     * Status filter from 0 to 4. It always equals the selected tab position and is sent as the
     * "type" parameter.
     */
    var mType = 0
    /**
     * Page number of the current request, starting at 1. Load-more raises it before the request,
     * and a failed request lowers it again.
     */
    var mPage = 1

    /**
     * Overwritten by the "balance" field of every successful list response. It is only read when
     * building the payment request.
     */
    var mBalance = 0.0

    var mAdapter: OrderListAdapter? = null
    /**
     * One dialog shared by the delete, cancel and confirm-receipt prompts. Each tap resets its
     * title, text and listener, so confirm always acts on the order and action that opened it.
     */
    var mTipsDialog: TipsDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.act_order_list
    }

    override fun init() {
        setTitle("我的订单")
        initTabLayout()
        initRefreshLayout()
        initOrderRecyclerView()

        mTipsDialog = TipsDialog(getContext())
    }

    override fun initData() {
        mType = getOrderType()
        // For type 0 the list is loaded here directly. For any other type, selecting the tab fires
        // onTabSelected, which sets mType, resets the page and loads, so initTabLayout must
        // already have registered its listener.
        if (mType == 0){
            showLoading("")
            mPage = 1
            onLoadOrderListAction()
        } else {
            // The tab index equals the order type because the tabs are added in type order. An
            // intent carrying an orderType above 4 has no tab, so getTabAt returns null and the !!
            // throws.
            val tabAt = findViewById<XTabLayout>(R.id.xTabLayout)!!.getTabAt(mType)!!
            tabAt.select()
        }
    }

    override fun initListener() {

    }

    /**
     * 显示Tab栏布局
     */
    private fun initTabLayout(){
        // Tab order must match the codes listed on getOrderType, because the tab position is used
        // as the server's type value.
        findViewById<XTabLayout>(R.id.xTabLayout)!!.addTab(findViewById<XTabLayout>(R.id.xTabLayout)!!.newTab().setText("全部"))
        findViewById<XTabLayout>(R.id.xTabLayout)!!.addTab(findViewById<XTabLayout>(R.id.xTabLayout)!!.newTab().setText("待付款"))
        findViewById<XTabLayout>(R.id.xTabLayout)!!.addTab(findViewById<XTabLayout>(R.id.xTabLayout)!!.newTab().setText("待发货"))
        findViewById<XTabLayout>(R.id.xTabLayout)!!.addTab(findViewById<XTabLayout>(R.id.xTabLayout)!!.newTab().setText("待收货"))
        findViewById<XTabLayout>(R.id.xTabLayout)!!.addTab(findViewById<XTabLayout>(R.id.xTabLayout)!!.newTab().setText("待评价"))

        findViewById<XTabLayout>(R.id.xTabLayout)!!.tabMode = XTabLayout.MODE_FIXED
        findViewById<XTabLayout>(R.id.xTabLayout)!!.addOnTabSelectedListener(object: XTabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: XTabLayout.Tab) {
                // The tab label goes into the empty-state message. "全部" becomes blank, so the
                // all-orders tab shows a generic "no orders yet" text and the other tabs name
                // their status.
                var mEmptyText = tab.text
                if ("全部" == mEmptyText){
                    mEmptyText = ""
                }
                findViewById<MediumTextView>(R.id.empty_text).text = "您还没有$mEmptyText" + "订单哦~"
                val position = tab.position
                mType = position
                showLoading("")
                mPage = 1
                onLoadOrderListAction()
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {

            }

            override fun onTabReselected(tab: XTabLayout.Tab) {

            }
        })
    }

    /**
     * 初始化智能刷新布局
     */
    private fun initRefreshLayout(){
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)!!.setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)!!.setOnRefreshListener(object: OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                mPage = 1
                onLoadOrderListAction()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)!!.setOnLoadMoreListener(object: OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                // Advances to the next page before the request. onRequestError undoes the
                // increment, so the next scroll retries the same page, for example 3 fails, goes
                // back to 2, and the next attempt asks for 3 again.
                mPage ++
                onLoadOrderListAction()
            }
        })
    }

    /**
     * 初始化订单列表
     */
    private fun initOrderRecyclerView(){
        findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = LinearLayoutManager(getContext())
        mAdapter = OrderListAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView)!!.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object: BGAOnItemChildClickListener{
            override fun onItemChildClick(
                parent: ViewGroup?,
                childView: View?,
                position: Int
            ) {
                // The order is looked up once and captured by the dialog callbacks below, so
                // confirm uses this order's id even if the list reloads while the dialog is open.
                val item = mAdapter!!.data[position]
                if (childView!!.id == R.id.text_delete){
                    // 删除订单
                    mTipsDialog!!.show()
                    mTipsDialog!!.setTipsTitle("提示")
                    mTipsDialog!!.setTips("您确定要删除该订单吗？删除后不可恢复。")
                    // Only the confirm button triggers the request; any other view passed to click
                    // does nothing here.
                    mTipsDialog!!.setOnClickListener(object: TipsDialog.OnClick{
                        override fun click(view: View?) {
                            if (view!!.id == R.id.tv_confirm){
                                onOrderAction(item.id, HttpUrls.ORDER_DELETE_URL)
                            }
                        }
                    })
                } else if (childView.id == R.id.text_cancel) {
                    // 取消订单
                    mTipsDialog!!.show()
                    mTipsDialog!!.setTipsTitle("提示")
                    mTipsDialog!!.setTips("确定要取消该订单吗？")
                    mTipsDialog!!.setOnClickListener(object: TipsDialog.OnClick{
                        override fun click(view: View?) {
                            if (view!!.id == R.id.tv_confirm){
                                onOrderAction(item.id, HttpUrls.ORDER_CANCEL_URL)
                            }
                        }
                    })
                } else if (childView.id == R.id.text_wl) {
                    // 查看物流
                    if (item.wuliu.size > 1) {
                        // 多个物流
                        val dialog = OrderWuliuDialog(getContext(), object: OrderWuliuDialog.OnClick{
                            // With more than one logistics record, the user picks one in
                            // OrderWuliuDialog and that record's order and logistics ids open
                            // OrderLogisticsAct.
                            override fun click(wuliu: LogisticsResp) {
                                val bundle = Bundle()
                                bundle.putInt("orderId", wuliu!!.order_id)
                                bundle.putInt("wuliuId", wuliu.id)
                                onIntent(OrderLogisticsAct::class.java, bundle)
                            }
                        })
                        dialog.show()
                        dialog.setWuLiuList(item.wuliu)
                    } else {
                        // 一个物流
                        val bundle = Bundle()
                        // With a single record, its ids are used directly without showing the
                        // chooser.
                        bundle.putInt("orderId", item.wuliu[0].order_id)
                        bundle.putInt("wuliuId", item.wuliu[0].id)
                        onIntent(OrderLogisticsAct::class.java, bundle)
                    }
                } else if (childView.id == R.id.text_details) {
                    // 订单详情
                    val bundle = Bundle()
                    bundle.putInt("afterType", 2)
                    bundle.putInt("orderId", item.id)
                    onIntent(OrderDetailsAct::class.java, bundle)
                } else if (childView.id == R.id.text_pay) {
                    // 付款
                    val resp = OrderPrepayResp()
                    // Copies the fields the payment screen needs from the list item into a prepay
                    // object, as if a prepay response had been received.
                    resp.setOrder_number(item.order_number)
                    resp.order_id = item.id
                    resp.uid = item.uid
                    resp.pay_price = item.pay_price
                    resp.zfend_time = item.zfend_time
                    resp.balance = mBalance // 账户余额
                    val bundle = Bundle()
                    bundle.putSerializable("prepayOrder", resp)
                    bundle.putInt("dataType", 2)
                    // The same request code 8888 is used for payment, commenting and refund
                    // details, so onActivityResult reloads after any of them.
                    onIntentForResult(OrderPayAct::class.java, bundle, 8888)
                } else if (childView.id == R.id.text_confirm) {
                    // 确认收货
                    mTipsDialog!!.show()
                    mTipsDialog!!.setTipsTitle("温馨提示")
                    mTipsDialog!!.setTips("请务必确认您已经收到货。")
                    mTipsDialog!!.setOnClickListener(object: TipsDialog.OnClick{
                        override fun click(view: View?) {
                            if (view!!.id == R.id.tv_confirm){
                                onOrderAction(item.id, HttpUrls.ORDER_ACCEPT_URL)
                            }
                        }
                    })
                } else if (childView.id == R.id.text_comment) {
                    // 评价
                    val pList = ArrayList<OrderCommentItem>()
                    // Builds one comment entry per sub-order in son_list, taking title, image,
                    // price, count and spec from each sub-order's info_json snapshot.
                    for (sList in item.son_list) {
                        val pItem = OrderCommentItem()
                        pItem.orderId = item.id
                        pItem.returnId = sList.id
                        pItem.pId = sList.product_id
                        pItem.pTitle = sList.info_json.title
                        pItem.pImgUrl = sList.info_json.imgurl
                        pItem.pPrice = sList.info_json.new_price
                        pItem.pCount = sList.info_json.total_num
                        pItem.spec = sList.info_json.spec
                        pList.add(pItem)
                    }

                    val bundle = Bundle()
                    bundle.putInt("orderId", item.id)
                    bundle.putSerializable("pList", pList)
                    onIntentForResult(OrderCommentAct::class.java, bundle, 8888)
                } else if (childView.id == R.id.text_query_comment) {
                    // 查看评价
                    val bundle = Bundle()
                    bundle.putInt("orderId", item.id)
                    onIntent(OrderCommentListAct::class.java, bundle)
                } else if (childView.id == R.id.text_refund) {
                    // 售后详情
                    val bundle = Bundle()
                    bundle.putInt("orderId", item.id)
                    onIntentForResult(OrderRefundDetailsAct::class.java, bundle, 8888)
                }
            }
        })

    }

    /**
     * 获取订单类型：0-全部，1-待付款，2-待发货，3-待收货，4-待评价
     */
    fun getOrderType(): Int{
        // Falls back to 0, the all-orders type, when the intent has no extras or no "orderType"
        // key.
        val bundle = intent.extras
        if (bundle == null){
            return 0
        } else {
            return bundle.getInt("orderType", 0)
        }
    }

    /**
     * 获取订单列表
     */
    private fun onLoadOrderListAction(){
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["type"] = mType.toString()
        params["page"] = mPage.toString()

        onRequestAction(HttpUrls.ORDER_LIST_URL, HttpUrls.getRequestBody(params), object: IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                // The response's "data" value is read as a string and parsed by Gson as a list of
                // OrderResp. "balance" is read from the same top-level object.
                val data = JSONObject(response)
                var listStr = data.getString("data")
                mBalance = data.getDouble("balance")
                var orderList = Gson().fromJson<List<OrderResp>>(listStr, object: TypeToken<List<OrderResp>>(){}.type)
                // Gson can return null, for example for a JSON null, so it is replaced by an empty
                // list to keep the paging logic below on one path.
                if (orderList == null) orderList = ArrayList()
                // An empty page marks the end of the list for load-more, for example page 3
                // returning [] stops further load-more calls, and addMoreData then adds nothing.
                if (orderList.size == 0) findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData() // 没有更多数据
                // Page 1 replaces the whole adapter and scrolls back to the top, which is how tab
                // switches and refreshes clear the previous status's orders.
                if (mPage == 1) {
                    mAdapter!!.setData(orderList)
                    (findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
                    (findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).stackFromEnd = true
                } else {
                    mAdapter!!.addMoreData(orderList)
                }
                // The empty state depends on the adapter's total size, not the last page, so an
                // empty later page still keeps the list visible.
                if (mAdapter!!.data.size == 0) {
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)!!.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.order_empty_layout)!!.visibility = View.VISIBLE
                } else {
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)!!.visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.order_empty_layout)!!.visibility = View.GONE
                }
            }

            override fun onRequestError(response: String) {
                // Never goes below 1, so a failed first page leaves the next refresh asking for
                // page 1 again.
                if (mPage > 1) mPage--
            }

            // Runs after success or error and closes the loading dialog plus whichever refresh or
            // load-more animation started this request.
            override fun onRequestFinish() {
                hideLoading()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)!!.finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)!!.finishLoadMore()
            }

        })
    }

    /**
     * 订单操作（删除、取消、确认收货）
     */
    fun onOrderAction(orderId: Int, url: String){
        // Delete, cancel and confirm receipt send the same uid, token and order_id parameters;
        // only the URL chosen by the caller differs.
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["order_id"] = orderId.toString()
        onRequestAction(url, HttpUrls.getRequestBody(params), object: IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                showLoading("")
                // After a successful action the list reloads from page 1 with the current tab's
                // type, so the changed order's new state or removal shows up.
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
        // Reloads whatever the result code is, so the list is refreshed even when the launched
        // screen returns without success.
        if (requestCode == 8888){
            showLoading("")
            mPage = 1
            onLoadOrderListAction()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs the base class's request cancellation after teardown, because every request
        // callback in this class touches views or the adapter.
        onCancelRequest()
    }
}
