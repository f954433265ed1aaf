/*
 * Shows the signed-in user's coupons in a list split into two tabs, fetching them from the server
 * when the fragment becomes visible, when a tab is selected and when the list is pulled to
 * refresh. Each load posts uid, token and the current type, parses the reply's "data" array into
 * CouponMineResp items, and then either fills the adapter or shows the empty view. The field mType
 * carries the selected tab from the tab listener to the request. The toolbar's right text opens
 * CouponListAct.
 */
package com.valtavia.materials.ui.fragment.user

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import com.androidkun.xtablayout.XTabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.materials.R
import com.valtavia.materials.adapter.user.CouponMineAdapter
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.CouponMineResp
import com.valtavia.materials.ui.act.user.CouponListAct
import kotlinx.android.synthetic.main.fragment_user_coupon.*
import org.json.JSONObject

/**
 * @Description:    我的优惠券
 */
class UserCouponFragment : ProFragment() {

    /**
     * Coupon type sent as the "type" parameter and passed to the adapter; it starts at 1 to match
     * the first tab, which is selected at first.
     */
    var mType = 1

    var mAdapter: CouponMineAdapter? = null

    override fun getRootLayoutResID(): Int = R.layout.fragment_user_coupon

    override fun initView() {
        setToolBarVisible(true)
        setTitle("我的优惠券")
        setRightTextView("领券中心")

        initTabLayout()
        initRefreshView()

        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = CouponMineAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, itemView: View?, position: Int) {
                val item = mAdapter!!.data[position]
            }
        })
    }

    override fun initData() {

    }

    override fun initListener() {
        toolbarRightText.setOnClickListener {
            onIntent(CouponListAct::class.java)
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    /**
     * Reloads with the current mType each time the fragment is shown, so the list is refetched
     * rather than kept from an earlier visit.
     */
    override fun onVisibleToUser() {
        super.onVisibleToUser()
        onLoadCouponListAction()
    }

    private fun initTabLayout() {
        xTabLayout.addTab(xTabLayout.newTab().setText("未使用"))
        xTabLayout.addTab(xTabLayout.newTab().setText("已使用"))
        xTabLayout.tabMode = XTabLayout.MODE_FIXED
        xTabLayout.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab?) {
                // Tab positions count from 0, so adding one gives the type: the first tab ("未使用")
                // gives 1 and the second ("已使用") gives 2.
                mType = tab!!.position + 1
                onLoadCouponListAction()
            }

            override fun onTabUnselected(tab: XTabLayout.Tab?) {
            }

            override fun onTabReselected(tab: XTabLayout.Tab?) {
            }

        })
    }

    private fun initRefreshView() {
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setOnRefreshListener {
            onLoadCouponListAction()
        }
    }

    private fun onLoadCouponListAction() {
        showLoading("")

        // Request fields are built fresh on each call, so a tab change is picked up by the next
        // load.
        val map = hashMapOf<String, String>()
        map["uid"] = uId.toString()
        map["token"] = token
        map["type"] = mType.toString()

        onRequestAction(HttpUrls.COUPON_MINE_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestError(errorMsg: String) {
            }

            override fun onRequestSuccess(msg: String, data: String) {
                // The success payload is itself a JSON object; org.json's getString throws
                // JSONException if its "data" key is absent.
                val jsonDataString = JSONObject(data).getString("data")
                // Gson yields null for a JSON null, so the elvis fallback turns that into an empty
                // list and the empty view is shown.
                val mList = Gson().fromJson<MutableList<CouponMineResp>>(jsonDataString,
                        object : TypeToken<MutableList<CouponMineResp>>() {}.type) ?: mutableListOf()

                // For an empty result the adapter is not cleared; its earlier rows stay in it,
                // hidden behind the empty view.
                if (mList.size == 0) {
                    smartRefreshLayout.visibility = View.GONE
                    coupon_mine_empty.visibility = View.VISIBLE
                } else {
                    smartRefreshLayout.visibility = View.VISIBLE
                    coupon_mine_empty.visibility = View.GONE

                    mAdapter!!.setCouponType(mType)
                    mAdapter!!.setData(mList)
                }
            }

            // onRequestError does nothing itself, so the loading indicator and the refresh and
            // load-more states are reset here.
            override fun onRequestFinish() {
                hideLoading()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMoreWithNoMoreData()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Calls onCancelRequest after the base teardown in super.onDestroy.
        onCancelRequest()
    }

}
