/*
 * Shows the user's feedback entries in a list, fetched from the server when the screen first loads
 * and again on each pull-to-refresh. init sets up the refresh layout and the RecyclerView with its
 * adapter. initData and the refresh listener both call onLoadFeedbackListAction, which posts uid
 * and token and fills the adapter from the response's "data" array. An empty result hides the list
 * and shows feedback_empty instead. The finish callback clears the loading indicator and ends the
 * refresh state, and onDestroy cancels the request.
 */
package com.valtavia.materials.ui.act.user

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.materials.R
import com.valtavia.materials.adapter.user.UserFeedbackAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.FeedbackResp
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.act_user_feedback_list.*
import org.json.JSONObject

class UserFeedbackListAct : ProAct() {

    /**
     * Created in initRecyclerView; the load callback and the click listener dereference it with
     * !!, so it must be set before any response arrives.
     */
    private var mAdapter : UserFeedbackAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.act_user_feedback_list
    }

    override fun init() {
        setTitle("我的反馈")
        initRefreshView()
        initRecyclerView()
    }

    private fun initRefreshView(){
        // Load-more is switched on, but the finish callback marks it as having no more data, so
        // the whole list comes from one request.
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                onLoadFeedbackListAction()
            }
        })
    }

    private fun initRecyclerView(){
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        mAdapter = UserFeedbackAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener{
            override fun onItemChildClick(
                parent: ViewGroup?,
                childView: View?,
                position: Int
            ) {
                var item = mAdapter!!.getData().get(position)
            }
        })
    }

    override fun initData() {
        onLoadFeedbackListAction()
    }

    private fun onLoadFeedbackListAction(){
        showLoading("")

        val map: MutableMap<String, String> = mutableMapOf()
        // uid and token make up the entire request body, so no paging parameters are sent.
        map["uid"] = getUId().toString()
        map["token"] = getToken()

        onRequestAction(HttpUrls.USER_FRRDBACK_LIST_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback{
                override fun onRequestSuccess(code: String, msg: String) {
                    var json = JSONObject(msg)
                    val dataString = json.getString("data")

                    // The TypeToken keeps the generic List<FeedbackResp> type so Gson can build
                    // typed elements; a "data" value of null gives a null list, which the next
                    // check replaces with an empty one.
                    var list = Gson().fromJson<List<FeedbackResp>>(dataString, object : TypeToken<List<FeedbackResp>>() {}.type)
                    if (list == null){
                        list = mutableListOf<FeedbackResp>()
                    }
                    mAdapter!!.setData(list)

                    // The adapter is filled first, then exactly one of the placeholder and the
                    // list is made visible.
                    if (list.size == 0) {
                        feedback_empty.visibility = View.VISIBLE
                        feedback_empty.setBackgroundColor(Color.parseColor("#F2F3F5"))

                        recyclerView.visibility = View.GONE
                    }else{
                        feedback_empty.visibility = View.GONE

                        recyclerView.visibility = View.VISIBLE
                    }
                }

                override fun onRequestError(code: String) {

                }

                // Resets the loading indicator and both the refresh and load-more states so the
                // layout stops animating.
                override fun onRequestFinish() {
                    hideLoading()
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }

            })
    }

    override fun initListener() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the list request when the screen is destroyed, because the callback updates this
        // activity's views.
        onCancelRequest()
    }
}
