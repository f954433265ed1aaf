/*
 * Loads the user's performance records in a single request and shows a total amount above the
 * list. onLoadAchieveListAction sends uid and token, writes data.total_price into
 * text_total_price, and gives data.list to the adapter in place of whatever was shown before.
 * initData makes the first call and pull-to-refresh repeats it, with no paging.
 */
package com.valtavia.materials.ui.act.user

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.materials.R
import com.valtavia.materials.adapter.user.UserAchieveAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.AchieveResp
import kotlinx.android.synthetic.main.act_user_achieve_list.*
import org.json.JSONObject

/**
 * 我的业绩表
 */
class UserAchieveListAct : ProAct() {
    override fun getLayoutId(): Int {
        return R.layout.act_user_achieve_list
    }

    private var mAdapter: UserAchieveAdapter? = null

    override fun init() {
        setTitle("我的业绩")

        initRefreshView()
        initRecyclerView()
    }

    private fun initRefreshView() {
        // Load-more is enabled but has no listener. Every finished request calls
        // finishLoadMoreWithNoMoreData, so pulling up only shows the no-more-data state.
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setOnRefreshListener {
            onLoadAchieveListAction()
        }
    }

    private fun initRecyclerView() {
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        mAdapter = UserAchieveAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        mAdapter!!.setOnItemChildClickListener { _, _, position ->
            val resp = mAdapter!!.data[position]
        }
    }

    override fun initListener() {
    }

    override fun initData() {
        onLoadAchieveListAction()
    }

    /**
     * 加载业绩列表
     */
    private fun onLoadAchieveListAction() {
        showLoading("")
        val requestParams = HashMap<String, String>()
        requestParams["uid"] = "${getUId()}"
        requestParams["token"] = getToken()

        onRequestAction(
            HttpUrls.USER_ACHIEVE_LIST_URL,
            HttpUrls.getRequestBody(requestParams),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    val jsonObj = JSONObject(response)
                    // Here "data" is an object that holds both the total and the list.
                    val dataJsonObj = jsonObj.getJSONObject("data")
                    val total_price = dataJsonObj.getString("total_price")
                    // total_price is read as a string and passed through stringToFormat before
                    // display.
                    text_total_price.text = stringToFormat(total_price)

                    // A null result from Gson, such as for a JSON null, becomes an empty list and
                    // so shows the empty state.
                    val list = Gson().fromJson<ArrayList<AchieveResp>>(
                        dataJsonObj.getString("list"),
                        object : TypeToken<List<AchieveResp>>() {}.type
                    ) ?: ArrayList()

                    val countInt = list.size
                    // setData replaces the rows with this response rather than appending to them.
                    mAdapter!!.setData(list)
                    if (countInt == 0) {
                        achieve_empty.visibility = View.VISIBLE
                        // The empty view gets its grey background set only on the path that shows
                        // it.
                        achieve_empty.setBackgroundColor(Color.parseColor("#F2F3F5"))
                        recyclerView.visibility = View.GONE
                    } else {
                        achieve_empty.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                    }
                }

                override fun onRequestFinish() {
                    hideLoading()
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }

                // On error nothing is changed, so the previous total and rows stay on screen.
                override fun onRequestError(error: String) {
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
