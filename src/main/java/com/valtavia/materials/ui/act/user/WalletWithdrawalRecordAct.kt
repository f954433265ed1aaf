/*
 * Shows a paged list of withdrawal records under a header with pending and already-withdrawn
 * totals. initData creates the backing list and loads page 1. Pull-to-refresh resets the page and
 * clears the list, load-more advances it, and both use the same loader. The loader posts uid,
 * token and page, fills the header, appends the parsed page to mRecordList, hands the whole list
 * to the adapter and switches between the list and the empty view. initData must run before any
 * refresh, since the refresh handler clears mRecordList directly.
 */
package com.valtavia.materials.ui.act.user

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.materials.R
import com.valtavia.materials.adapter.user.WalletWithdrawalRecordAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.WithdrawalRecordResp

import kotlinx.android.synthetic.main.act_user_wallet_withdrawal_record.*

import org.json.JSONObject

/**
 * 提现记录
 */
class WalletWithdrawalRecordAct : ProAct() {
    var mAdapter: WalletWithdrawalRecordAdapter? = null
    /**
     * Holds every page loaded since the last refresh; the adapter always gets this whole list, not
     * a single page.
     */
    var mRecordList: ArrayList<WithdrawalRecordResp>? = null
    /**
     * One-based page number sent as "page"; raised before a load-more request and lowered again if
     * that request fails.
     */
    var mPage: Int = 1

    override fun init() {
        setTitle("提现记录")

        // 初始化刷新控件
        initRefreshView()

        recyclerView.setHasFixedSize(true)
        recyclerView.setNestedScrollingEnabled(false)
        recyclerView.setFocusableInTouchMode(false)
        recyclerView.setLayoutManager(LinearLayoutManager(getContext()))
        mAdapter = WalletWithdrawalRecordAdapter(recyclerView)
        recyclerView.setAdapter(mAdapter)
        recyclerView.setItemAnimator(DefaultItemAnimator())
        val adapter = mAdapter!!
        adapter.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(
                parent: ViewGroup?,
                childView: View?,
                position: Int
            ) {
                val resp = mAdapter!!.getData()[position]
            }
        })
    }

    private fun initRefreshView() {
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setOnRefreshListener {
            // Resetting to page 1 and dropping old rows before the request lets the success
            // handler's append rebuild the list from scratch.
            mPage = 1;
            mRecordList!!.clear()
            onLoadWithdrawalRecordAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // The page is raised first so the request asks for the next one; onRequestError rolls
            // it back so a retry repeats the same page.
            mPage += 1;
            onLoadWithdrawalRecordAction()
        }
    }

    override fun initListener() {
    }

    override fun initData() {
        mRecordList = ArrayList<WithdrawalRecordResp>()
        // 加载提现记录
        onLoadWithdrawalRecordAction()
    }

    /**
     * 加载提现记录
     */
    private fun onLoadWithdrawalRecordAction() {
        showLoading("")
        val map: MutableMap<String, String> = HashMap()
        map.put("uid", getUId().toString())
        map.put("token", getToken())
        map.put("page", mPage.toString())
        onRequestAction(HttpUrls.MEMBER_WITHDRAWAL_RECORD_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, response: String?) {
                    // Both totals and the list are read from the "data" object; a missing key
                    // throws inside this callback.
                    val responseJson = JSONObject(response).getJSONObject("data")
                    val wxtPrice = responseJson.getString("wxt_price")
                    val ytxPrice = responseJson.getString("ytx_price")
                    text_withdrawal_info.setText("待提现 ￥${stringToFormat(wxtPrice)}  已提现 ￥${stringToFormat(ytxPrice)}")

                    val dataStr = responseJson.getString("list")
                    // Gson returns null when "list" is JSON null; it is replaced by an empty list
                    // so the size check and addAll below still work.
                    var dataList: List<WithdrawalRecordResp>? = Gson().fromJson(dataStr, object : TypeToken<List<WithdrawalRecordResp>>() {}.type)
                    if (dataList == null) {
                        dataList = ArrayList<WithdrawalRecordResp>()
                    }
                    // 没有返回数据时，提示加载完毕，不能上拉加载
                    if (dataList?.size == 0) {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        smartRefreshLayout.resetNoMoreData()
                    }
                    mRecordList!!.addAll(dataList)
                    mAdapter!!.setData(mRecordList)

                    // 检测数据集合
                    if (mRecordList!!.size == 0) {
                        recyclerView.setVisibility(View.GONE)
                        withdrawal_record_empty.setVisibility(View.VISIBLE)
                    } else {
                        recyclerView.setVisibility(View.VISIBLE)
                        withdrawal_record_empty.setVisibility(View.GONE)
                    }
                }

                override fun onRequestFinish() {
                    hideLoading()
                    // Both finish calls are made whichever gesture started the load, so neither
                    // spinner is left running.
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMore()
                }

                override fun onRequestError(response: String?) {
                    // The guard keeps the page from ever going below 1.
                    if (mPage > 1) mPage--
                }

            })
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_user_wallet_withdrawal_record
    }
}
