/*
 * Lists the current user's customers in a pull-to-refresh RecyclerView, using the
 * act_user_feedback_list layout. init sets up the toolbar, refresh layout and adapter before
 * initData makes the first request, and each pull-to-refresh repeats that same request. Each
 * request replaces the adapter's whole list, then toggles between the list and the empty view.
 * Tapping a row child opens TiePersonalAct with that customer's id, and the toolbar's right text
 * opens UserAchieveListAct. Pending requests are cancelled in onDestroy.
 */
package com.valtavia.materials.ui.act.user

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.materials.R
import com.valtavia.materials.adapter.user.UserCustomerAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.PersonalResp
import com.valtavia.materials.ui.act.tie.TiePersonalAct
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.json.JSONObject

/**
 * Note：我的客户列表
 */
class UserCustomerListAct :ProAct(){

    override fun getLayoutId(): Int {
        return R.layout.act_user_feedback_list
    }

    /**
     * This is created in initRecyclerView, which runs from init, and is used with !! afterwards.
     * Any code that touches it must therefore run after init.
     */
    private var mAdapter: UserCustomerAdapter? = null

    override fun init() {
        setTitle("我的客户")
        setRightTextView("我的业绩")
        setRightTextColor(Color.parseColor("#040404"))
        initRefreshView()
        initRecyclerView()
    }

    /**刷新*/
    private fun initRefreshView(){
        // Load-more is switched on, but every finished request marks it as having no more data, so
        // the footer never pages.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            onLoadCustomerListAction()
        }
    }


    /**列表*/
    private fun initRecyclerView(){
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        this.mAdapter = UserCustomerAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        this.mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener{
            override fun onItemChildClick(
                parent: ViewGroup?,
                childView: View?,
                position: Int
            ) {
                // position indexes the adapter's current data, which the last successful request
                // replaced in full.
                val item = mAdapter!!.data[position]
                val bundle = Bundle()
                // The customer's numeric id is passed under the key "userId", which TiePersonalAct
                // reads from the bundle.
                bundle.putInt("userId",item.id)
                onIntent(TiePersonalAct::class.java,bundle)
            }

        })
    }


    override fun initListener() {
        toolbarRightText.setOnClickListener {
            onIntent(UserAchieveListAct::class.java)
        }
    }

    override fun initData() {
        onLoadCustomerListAction()
    }




    /**
     * Only uid and token are sent, with no page number, so every call fetches the full list again.
     */
    private fun onLoadCustomerListAction(){
        showLoading("")
        val param = mutableMapOf<String, String>()
        param["uid"] = getUId().toString()
        param["token"] = getToken()
        onRequestAction(HttpUrls.USER_CUSTOMER_LIST_URL,
        HttpUrls.getRequestBody(param),object : IRequestCallback{
            override fun onRequestError(response: String?) {

            }


            override fun onRequestSuccess(msg: String?, response: String?) {
                val jsonObject = JSONObject(response)
                // getString throws a JSONException when "data" is absent. A JSON null comes back
                // as the text "null", which Gson turns into null.
                val dataList = jsonObject.getString("data")
                val mList = Gson().fromJson<List<PersonalResp>>(dataList,
                    object : TypeToken<List<PersonalResp>>() {}.type
                ) as ArrayList<PersonalResp>? ?: ArrayList()
                mAdapter!!.setData(mList)
                // An empty list shows the feedback_empty view on the grey page colour and hides
                // the RecyclerView. A non-empty list does the reverse.
                if(mList.size == 0){
                    findViewById<View>(com.valtavia.materials.R.id.feedback_empty).visibility = View.VISIBLE
                    findViewById<View>(com.valtavia.materials.R.id.feedback_empty).setBackgroundColor(Color.parseColor("#F2F3F5"))
                    findViewById<RecyclerView>(com.valtavia.materials.R.id.recyclerView).visibility = View.GONE
                }else{
                    findViewById<View>(com.valtavia.materials.R.id.feedback_empty).visibility = View.GONE
                    findViewById<RecyclerView>(com.valtavia.materials.R.id.recyclerView).visibility = View.VISIBLE
                }
            }

            override fun onRequestFinish() {
                hideLoading()
                // Both the refresh header and the load-more footer are closed here, whether the
                // request succeeded or failed.
                findViewById<SmartRefreshLayout>(com.valtavia.materials.R.id.smartRefreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(com.valtavia.materials.R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
            }


        })
    }


    override fun onDestroy() {
        super.onDestroy()
        // onCancelRequest runs after super.onDestroy, so callbacks from requests still in flight
        // are not delivered to a destroyed screen.
        onCancelRequest()
    }

}
