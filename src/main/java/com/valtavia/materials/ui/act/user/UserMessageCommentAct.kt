/*
 * Shows a paged list of the user's message notifications, either likes or comment replies
 * depending on the "type" extra, with pull-to-refresh and load-more. initData creates the backing
 * list and loads page 1. Each refresh or load-more gesture adjusts mPage and calls
 * onLoadMessageListAction, whose success handler appends the returned page to mMessageList and
 * gives that list to the adapter.
 */
package com.valtavia.materials.ui.act.user

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.materials.R
import com.valtavia.materials.adapter.user.UserMessageCommentAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.MessageCommentResp
import com.valtavia.materials.ui.act.tie.TieDetailsAct
import kotlinx.android.synthetic.main.act_user_message_comment.*
import org.json.JSONObject

class UserMessageCommentAct : ProAct() {
    private var mAdapter: UserMessageCommentAdapter? = null

    /**
     * Holds every page loaded so far. It is created in initData, and the refresh handler
     * dereferences it with !!, so refresh depends on initData having run first.
     */
    private var mMessageList: ArrayList<MessageCommentResp>? = null
    private var mPage = 1

    override fun init() {
        // Type 2 titles the screen as likes; any other value, including the default 3, titles it
        // as comment replies.
        setTitle(if(getLoadType() == 2) "赞" else "评论回复")

        initRefreshView()
        initRecyclerView()
    }

    override fun initListener() {
    }


    private fun initRefreshView(){
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setOnRefreshListener {
            // Refresh resets to page 1 and empties the list first, so the reloaded page replaces
            // the old rows instead of being appended to them.
            mPage = 1
            mMessageList!!.clear()
            onLoadMessageListAction()
        }
        smartRefreshLayout.setOnLoadMoreListener { mPage++
            onLoadMessageListAction() }
    }
    private fun initRecyclerView(){
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        recyclerView.layoutManager = LinearLayoutManager(getContext())

        mAdapter = UserMessageCommentAdapter(recyclerView)
        mAdapter!!.setShowType(getLoadType())
        recyclerView.adapter  = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener{
            override fun onItemChildClick(
                parent: ViewGroup?,
                childView: View,
                position: Int
            ) {
                val dataItem = mAdapter!!.data[position]
                if(childView.id == R.id.img_head){

                }else if(childView.id == R.id.tie_layout){
                    //跳转到帖子详情
                    val bundle = Bundle()
                    // The post id from the tapped row's tie info is passed as the "tieId" extra to
                    // the post details screen.
                    bundle.putInt("tieId",dataItem.getTie_info().id)
                    onIntent(TieDetailsAct::class.java,  bundle)
                }
            }
        })
    }

    override fun initData() {
        mMessageList = ArrayList()
        mPage = 1
        onLoadMessageListAction()
    }

    private fun getLoadType(): Int {
        // Falls back to 3 when the activity has no extras or no "type" key. The same value is sent
        // as the request's type parameter.
        val bundle = intent.extras ?: return 3
        return bundle.getInt("type", 3)
    }

    private fun onLoadMessageListAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = "${getUId()}"
        map["token"] = getToken()
        map["type"] = "${getLoadType()}"
        map["page"] = "$mPage"
        onRequestAction(
            HttpUrls.MESSAGE_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    val jsonObject = JSONObject(response)

                    val newList = Gson().fromJson<ArrayList<MessageCommentResp>>(
                        jsonObject.getString("data"),
                        object : TypeToken<List<MessageCommentResp>>() {}.type
                    ) ?: ArrayList()

                    // An empty page tells the refresh layout there is no more data. For example,
                    // if pages 1 to 3 hold items and page 4 comes back empty, load-more stops
                    // there.
                    if (newList.size == 0){
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }

                    mMessageList!!.addAll(newList)
                    // The adapter gets the whole list gathered so far, not only the new page.
                    mAdapter!!.data = mMessageList


                    // The empty view appears only when no page has produced any item, so an empty
                    // later page keeps the existing rows visible.
                    if (mMessageList!!.size == 0) {
                        message_empty.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                    } else {
                        message_empty.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                    }
                }

                // Ends both the refresh and load-more animations, whichever gesture started the
                // request, and hides the loading indicator.
                override fun onRequestFinish() {
                    hideLoading()
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMore()
                }

                override fun onRequestError(response: String) {
                    // A failed load-more steps the page back, so the next load-more asks for the
                    // same page again. Page 1 is never decremented.
                    if (mPage > 1) mPage--
                }

            })
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_user_message_comment
    }
}
