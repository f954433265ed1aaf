/*
 * Shows the coupon centre as a pull-to-refresh list, with load-more turned off. init builds the
 * adapter and listeners, and initData then fetches the list. Each fetch posts uid and token and
 * parses "data" into CouponResp items. An empty result shows the empty view, and the result
 * replaces the adapter's data. Tapping an item's child view claims that coupon, then the whole
 * list is fetched again. Requests still pending are cancelled when the activity is destroyed.
 */
package com.valtavia.materials.ui.act.user

import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.materials.R
import com.valtavia.materials.adapter.user.CouponListAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.CouponResp

import kotlinx.android.synthetic.main.act_coupon_list.*

import org.json.JSONObject

class CouponListAct : ProAct() {
    override fun getLayoutId() = R.layout.act_coupon_list
    override fun init() {
        setTitle("领券中心")
        initRefreshView()
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = CouponListAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Any child click on an item claims it, using the coupon id at that position in the
        // adapter's current data.
        mAdapter!!.setOnItemChildClickListener { _, _, position ->
            onReceiveCouponAction(mAdapter!!.data[position].id)
        }
    }

    private fun initRefreshView() {
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setOnRefreshListener { onLoadCouponListAction() }
    }

    override fun initData() {
        onLoadCouponListAction()
    }

    override fun initListener() {
    }

    var mAdapter: CouponListAdapter? = null
    /**
     * This uses mAdapter with !!, so it must not run before init has assigned the adapter.
     */
    private fun onLoadCouponListAction() {
        // The loader shows for pull-to-refresh as well as for the first load and reloads after a
        // claim.
        showLoading("")
        val data = HashMap<String, String>()
        data["uid"] = getUId().toString()
        data["token"] = getToken()
        onRequestAction(HttpUrls.COUPON_LIST_URL, HttpUrls.getRequestBody(data),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    val obj = JSONObject(response)
                    val listStr = obj.getString("data")
                    var list: List<CouponResp>? =
                        Gson().fromJson(
                            listStr,
                            object : TypeToken<List<CouponResp>>() {}.type
                        )
                    // Gson yields null when "data" is JSON null, and the empty list here lets the
                    // empty view show instead.
                    if (list == null) {
                        list = arrayListOf()
                    }
                    if (list.size == 0) {
                        coupon_list_empty.visibility = View.VISIBLE
                    } else {
                        coupon_list_empty.visibility = View.GONE
                    }
                    // Replaces the whole list rather than merging, so a reload after a claim
                    // redraws every item.
                    mAdapter!!.data = list
                }

                override fun onRequestFinish() {
                    hideLoading()
                    // Ends the pull-to-refresh animation whether the request succeeded or failed.
                    smartRefreshLayout.finishRefresh()
                }

                override fun onRequestError(response: String) {
                }
            })
    }

    private fun onReceiveCouponAction(couponId: Int) {
        showLoading("")
        val data = HashMap<String, String>()
        data["uid"] = getUId().toString()
        data["token"] = getToken()
        data["coupon_id"] = couponId.toString()
        onRequestAction(HttpUrls.COUPON_RECEIVE_URL, HttpUrls.getRequestBody(data),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    showToast(msg)
                    // Reloads the list so that the claimed coupon's new state shows. This opens a
                    // second loader while this request's finish callback closes the first.
                    onLoadCouponListAction()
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
        onCancelRequest()
    }
}
