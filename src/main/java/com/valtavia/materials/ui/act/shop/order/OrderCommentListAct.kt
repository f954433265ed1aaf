/*
 * Shows the comments left on one order and lets the user delete them. init sets up the
 * pull-to-refresh layout and the list, and initData starts the first load. Pull-to-refresh and
 * every successful delete fetch the whole list again, and the adapter's contents are replaced with
 * the result. Both requests send uid and token from ProAct. The order id is read from the
 * launching intent's "orderId" extra.
 */
package com.valtavia.materials.ui.act.shop.order

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.materials.R
import com.valtavia.materials.adapter.shop.order.OrderCommentAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.CommentResp
import com.valtavia.materials.ui.act.shop.ShopDetailsAct
import com.valtavia.materials.utils.dialog.TipsDialog
import kotlinx.android.synthetic.main.act_order_comment_list.*
import org.json.JSONObject

class OrderCommentListAct : ProAct() {

    /**
     * Set in initCommentRecyclerView. Every later use dereferences it with !!, so the response
     * callbacks rely on that setup having run first.
     */
    var mAdapter: OrderCommentAdapter? = null

    override fun init() {
        setTitle("评价")
        initRefreshLayout()
        initCommentRecyclerView()
    }

    override fun initData() {
        onLoadCommentListAction()
    }

    private fun initRefreshLayout() {
        // Load-more is enabled but there is no paging, because one request returns the whole list.
        // The load-more handler just ends its spinner, and every finished load marks the layout as
        // having no more data.
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setOnRefreshListener {
            onLoadCommentListAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            smartRefreshLayout.finishLoadMore()
        }
    }

    private fun initCommentRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = OrderCommentAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        // i is the clicked adapter position and picks the CommentResp. Tapping layout_order opens
        // ShopDetailsAct with that comment's product_id under "pId". Tapping text_comment opens a
        // TipsDialog that deletes by the comment's own id.
        mAdapter!!.setOnItemChildClickListener { viewGroup, view, i ->
            val resp = mAdapter!!.data[i]
            when (view.id) {
                R.id.layout_order -> {
                    val bundle = Bundle()
                    bundle.putInt("pId", resp.product_id)
                    onIntent(ShopDetailsAct::class.java, bundle)
                }
                R.id.text_comment -> {
                    val dialog = TipsDialog(context, object : TipsDialog.OnClick {
                        override fun click(view: View?) {
                            // Only tv_confirm triggers the delete; any other view passed to the
                            // dialog callback does nothing.
                            if (view!!.id == R.id.tv_confirm) {
                                onDeleteCommentAction(resp.id)
                            }
                        }
                    })
                    dialog.show()
                    dialog.setTips("确认要删除该条评价吗？删除后不可恢复。")
                }
            }
        }
    }

    fun getOrderId(): Int {
        // Missing extras and a missing key both give 0, and that 0 is sent as order_id unchanged.
        val extras = intent.extras ?: return 0
        return extras.getInt("orderId", 0)
    }

    private fun onLoadCommentListAction() {
        showLoading("")

        val paramsMap = HashMap<String, String>()
        paramsMap["uid"] = getUId().toString()
        paramsMap["token"] = getToken()
        paramsMap["order_id"] = getOrderId().toString()
        paramsMap["type"] = "1"
        onRequestAction(
            HttpUrls.ORDER_COMMENT_LIST_URL,
            HttpUrls.getRequestBody(paramsMap),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    // Expects a response shaped like {"data":{"list":[...]}}. The list is read
                    // back as a string and parsed by Gson into CommentResp objects. If Gson yields
                    // null, an empty list is passed so setData never receives null.
                    val dataJson = JSONObject(response).getJSONObject("data")
                    val listType = object : TypeToken<MutableList<CommentResp>?>() {}.type
                    val list: List<CommentResp>? = Gson().fromJson(dataJson.getString("list"), listType)
                    mAdapter!!.setData(list ?: ArrayList())
                }

                override fun onRequestError(response: String) {
                }

                // Clears the loading dialog and the refresh spinner. It also marks load-more as
                // exhausted, so the layout offers no next page.
                override fun onRequestFinish() {
                    hideLoading()
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            })
    }

    /**
     * Deletes one comment by its id. On success it shows the server's message and reloads the full
     * list instead of removing the row locally, so the visible list is rebuilt from the server's
     * current data.
     */
    fun onDeleteCommentAction(commentId: Int) {
        showLoading("")
        val paramsMap = HashMap<String, String>()
        paramsMap["uid"] = getUId().toString()
        paramsMap["token"] = getToken()
        paramsMap["comment_id"] = commentId.toString()
        onRequestAction(
            HttpUrls.ORDER_COMMENT_DEL_URL,
            HttpUrls.getRequestBody(paramsMap),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    showToast(msg)
                    onLoadCommentListAction()
                }

                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestError(response: String) {
                }

            })
    }

    /**
     * Pending requests are cancelled here, because their callbacks touch this activity's views and
     * mAdapter.
     */
    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_order_comment_list
    }

    override fun initListener() {
    }
}
