/*
 * Shows a paged wallet transaction history, filtered by tab. Tabs are added in initData, and their
 * selection listener resets mPage and mDataList and calls onRechargeListAction. Pull-to-refresh
 * restarts at page 1, and load-more advances mPage. Each successful response appends its rows to
 * mDataList, and the whole list is then handed to the adapter, so mDataList holds every page
 * loaded since the last reset. mDataList is created in initTabLayout, which must run before any
 * listener fires, because every reset dereferences it with !!.
 */
package com.valtavia.materials.ui.act.user

import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.androidkun.xtablayout.XTabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.materials.R
import com.valtavia.materials.adapter.user.RechargeDetailsListAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.RechargeResp
import kotlinx.android.synthetic.main.act_recharge_details_list.*
import org.json.JSONObject

/**
 * 钱包-明细页
 */
class RechargeDetailsListAct : ProAct() {

    /**
     * Always equals the selected tab position. When the "type" extra is 1 the labels read
     * all/top-up/spending, but positions 0, 1 and 2 are sent the same way.
     */
    var mTabType = 0    //0=默认全部，1=收入，2=支出

    var mPage = 1
    /**
     * Holds every page loaded so far and is cleared before page 1 is requested again.
     */
    var mDataList: ArrayList<RechargeResp>? = null
    var mAdapter: RechargeDetailsListAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.act_recharge_details_list
    }

    override fun init() {
        setTitle("钱包明细")

        initRefreshView()
        initTabLayout()

        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        mAdapter = RechargeDetailsListAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        mAdapter!!.setOnItemChildClickListener { _, _, _ ->
        }
    }

    private fun initRefreshView() {

        smartRefreshLayout.setEnableLoadMore(true)

        smartRefreshLayout.setOnRefreshListener {
            mPage = 1
            mDataList!!.clear()
            //第一次加载
            onRechargeListAction()
        }

        smartRefreshLayout.setOnLoadMoreListener {
            // Asks for the next 30 rows. A failed request rolls the page number back.
            mPage++
            //加载更多
            onRechargeListAction()
        }
    }

    private fun initTabLayout() {
        mDataList = ArrayList()

        xTabLayout.setTabMode(XTabLayout.MODE_FIXED)
        xTabLayout.setSelectedTabIndicatorHeight(0)//去掉下划线

        xTabLayout.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab?) {
                // Example: tapping the third tab sets mTabType to 2, so the request carries type=2
                // starting from page 1.
                mTabType = tab!!.position
                mPage = 1
                mDataList!!.clear()
                onRechargeListAction()
            }

            override fun onTabUnselected(tab: XTabLayout.Tab?) {
            }

            override fun onTabReselected(tab: XTabLayout.Tab?) {
            }
        })
    }

    override fun initListener() {
    }

    override fun initData() {
        val showType = getType()
        // Any value other than an explicit type of 1, including an intent with no extras, gets the
        // income/expense labels.
        if (showType == null || showType != 1) {
            xTabLayout.addTab(xTabLayout.newTab().setText("全部"))
            xTabLayout.addTab(xTabLayout.newTab().setText("收入"))
            xTabLayout.addTab(xTabLayout.newTab().setText("支出"))
        } else {
            xTabLayout.addTab(xTabLayout.newTab().setText("全部"))
            xTabLayout.addTab(xTabLayout.newTab().setText("充值"))
            xTabLayout.addTab(xTabLayout.newTab().setText("消费"))
        }
    }

    /**
     * Bundle.getInt returns 0 when the "type" key is absent, so null comes back only when the
     * intent has no extras at all.
     */
    private fun getType(): Int? {
        val bundle = intent.extras
        if (bundle == null) {
            return null
        } else {
            return bundle.getInt("type")
        }
    }

    /**
     * 加载钱包明细记录
     */
    private fun onRechargeListAction() {
        showLoading("")
        val requestParams = HashMap<String, String>()
        requestParams["uid"] = "${getUId()}"
        requestParams["token"] = getToken()
        requestParams["page"] = "$mPage"
        // Position 0 leaves "type" out entirely, so the request is not filtered by type.
        if (mTabType != 0) {
            requestParams["type"] = "$mTabType"
        }
        requestParams["num"] = "30"
        // The same extra that chose the tab labels is passed through as zh_type.
        requestParams["zh_type"] = "${getType()}"

        onRequestAction(
            HttpUrls.PAY_RECHARGE_DETAILS_LIST_URL,
            HttpUrls.getRequestBody(requestParams),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    val jsonObj = JSONObject(response)
                    val dataStr = jsonObj.getString("data")
                    val list = Gson().fromJson<ArrayList<RechargeResp>>(
                        dataStr,
                        object : TypeToken<List<RechargeResp>>() {}.type
                    ) ?: ArrayList()

                    //没有更多跳过事件
                    if (list.size == 0) {
                        // An empty page, for example page 3 after two full pages, stops further
                        // load-more events. A non-empty page re-enables them after an earlier
                        // stop.
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()//将不会再次触发加载更多事件
                    } else {
                        smartRefreshLayout.resetNoMoreData()//恢复上拉状态
                    }

                    mDataList!!.addAll(list)
                    mAdapter!!.setData(mDataList)

                    // This checks the accumulated list, so an empty later page keeps the earlier
                    // rows visible. Only an empty result with nothing loaded before shows
                    // recharge_empty.
                    if (mDataList!!.size == 0) {
                        recyclerView.visibility = View.GONE
                        recharge_empty.visibility = View.VISIBLE
                    } else {
                        recyclerView.visibility = View.VISIBLE
                        recharge_empty.visibility = View.GONE
                    }
                }

                // Closes the loading dialog and whichever refresh or load-more indicator is
                // active.
                override fun onRequestFinish() {
                    hideLoading()
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMore()
                }

                override fun onRequestError(error: String) {
                    // The guard keeps the page at 1 or above when the first page fails.
                    if (mPage > 1) mPage--
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }

}
