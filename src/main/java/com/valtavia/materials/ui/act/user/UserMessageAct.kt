/*
 * Shows the user's message list with paging and unread badges, and routes taps to a web page or an
 * order screen. init sets up the SmartRefreshLayout and RecyclerView, then initData creates
 * mMessageList and loads page 1. Refresh resets to page 1 and clears the list, load-more advances
 * mPage, and each successful page is appended to mMessageList, which is then handed to the adapter
 * whole. Each response also carries no_see counts for the comment and praise badges, and those two
 * rows open UserMessageCommentAct with type 3 or 2.
 */
package com.valtavia.materials.ui.act.user

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.badgeview.BGABadgeRelativeLayout

import com.google.gson.Gson
import com.valtavia.materials.R
import com.valtavia.materials.adapter.user.UserMessageAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.MessageResp
import com.valtavia.materials.ui.act.WebViewAct
import com.valtavia.materials.ui.act.shop.order.OrderDetailsAct
import com.valtavia.materials.ui.act.shop.order.OrderRefundDetailsAct
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

class UserMessageAct : ProAct() {

    override fun getLayoutId() = R.layout.act_user_message
    private var mAdapter: UserMessageAdapter? = null
    /**
     * Holds every page loaded since the last refresh; it is null until initData runs, and both the
     * refresh listener and the response handler dereference it with !!.
     */
    private var mMessageList:ArrayList<MessageResp>?=null
    /**
     * Page number sent with the next request, starting at 1.
     */
    private var mPage = 1

    override fun init() {
        setTitle("消息中心")
        initRefreshView()
        initRecyclerView()
    }

    private fun initRefreshView() {
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
        // Refresh resets paging and empties the list before reloading page 1; load-more increments
        // mPage before requesting.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setOnRefreshListener { mPage = 1 ;mMessageList!!.clear();onLoadMessageListAction() }
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setOnLoadMoreListener { mPage++;onLoadMessageListAction() }
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(getContext())
        mAdapter = UserMessageAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        // pt_type 3 opens WebViewAct with message_url as content and an empty title; otherwise
        // after_type and return_id (passed under the key orderId) go to OrderRefundDetailsAct when
        // after_type is 1, else to OrderDetailsAct.
        mAdapter!!.setOnItemChildClickListener {group, view, position ->
            var resp = mAdapter?.data!![position]
            if (resp.pt_type == 3){
                var bundle = Bundle()
                bundle.putString("content", resp.message_url)
                bundle.putString("title", "")
                onIntent(WebViewAct::class.java, bundle)
            }else{
                var bundle = Bundle()
                bundle.putInt("afterType", resp.after_type)
                bundle.putInt("orderId", resp.return_id)
                if (resp.after_type == 1){
                    onIntent(OrderRefundDetailsAct::class.java, bundle)
                }else{
                    onIntent(OrderDetailsAct::class.java, bundle)
                }
            }
        }
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.comment_message_layout).setOnClickListener {
            var bundle = Bundle()
            bundle.putInt("type", 3)
            onIntent(UserMessageCommentAct::class.java,bundle)
        }
        findViewById<LinearLayout>(R.id.praise_message_layout).setOnClickListener {
            var bundle = Bundle()
            bundle.putInt("type", 2)
            onIntent(UserMessageCommentAct::class.java,bundle)
        }
    }

    override fun initData(){
        mMessageList = ArrayList()
        mPage = 1
        onLoadMessageListAction()
    }

    /**
     * 获取消息列表
     */
    private fun onLoadMessageListAction() {
        showLoading("")
        val bodyParams = HashMap<String, String>()
        bodyParams["uid"] = getUId().toString()
        bodyParams["token"] = getToken()
        // The request type is fixed at 1 for this list, while page carries the current mPage.
        bodyParams["type"] = "1"
        bodyParams["page"] = mPage.toString()
        onRequestAction(
            HttpUrls.MESSAGE_URL,
            HttpUrls.getRequestBody(bodyParams),
            object : IRequestCallback {
                // Stops both the refresh and the load-more indicators, whichever one started this
                // request.
                override fun onRequestFinish() {
                    hideLoading()
                    findViewById<SmartRefreshLayout>(com.valtavia.materials.R.id.smartRefreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(com.valtavia.materials.R.id.smartRefreshLayout).finishLoadMore()
                }

                override fun onRequestError(response: String) {
                    // Undoes the load-more increment so the same page is requested again: a failed
                    // page 3 leaves mPage at 2, and the next load-more retries 3. Page 1 is never
                    // decremented.
                    if (mPage > 1) mPage--
                }

                override fun onRequestSuccess(
                    msg: String,
                    response: String
                ) {
                    val jsonObject = JSONObject(response)
                    val noSee = jsonObject.getJSONObject("no_see")
                    val comment = noSee.getInt("comment")
                    // A count of zero or below hides the badge, and a positive count such as 5
                    // shows the text "5"; comment drives comment_layout and zan drives
                    // fabulous_layout.
                    if (comment <=0){
                        findViewById<BGABadgeRelativeLayout>(R.id.comment_layout).hiddenBadge()
                    }else{
                        findViewById<BGABadgeRelativeLayout>(R.id.comment_layout).showTextBadge(comment.toString())
                    }
                    val zan = noSee.getInt("zan")
                    if (zan <=0){
                        findViewById<BGABadgeRelativeLayout>(R.id.fabulous_layout).hiddenBadge()
                    }else{
                        findViewById<BGABadgeRelativeLayout>(R.id.fabulous_layout).showTextBadge(zan.toString())
                    }
                    val dataStr = jsonObject.getString("data")
                    // The type token keeps the element type, so Gson builds MessageResp objects
                    // rather than generic maps.
                    var respList = Gson().fromJson<ArrayList<MessageResp>>(
                        dataStr,
                        MessageListTypeToken().type
                    )
                    // Gson returns null for a JSON null data field, and that case is treated as an
                    // empty page.
                    if (respList == null) {
                        respList = ArrayList<MessageResp>()
                    }
                    // An empty page means there is no more data, so load-more is closed off.
                    if (respList.size == 0){
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                    }
                    mMessageList!!.addAll(respList)
                    // The adapter always receives the full accumulated list, not just the new
                    // page.
                    mAdapter!!.setData(mMessageList)
                    // Visibility follows the accumulated list, so an empty later page still leaves
                    // the earlier messages on screen.
                    if (mMessageList!!.size == 0){
                        findViewById<View>(R.id.message_empty).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    }else{
                        findViewById<View>(R.id.message_empty).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    }
                }

            })
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
