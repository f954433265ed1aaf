/*
 * Lists all comments for one product, identified by the "pId" intent extra, in a vertical list.
 * The initial load and pull-to-refresh both call onLoadCommentListAction. That request sends
 * product_id and fills the adapter from data.list, swapping in comment_empty when the list is
 * empty. There is no paging: load-more ends at once, and every finished request marks the footer
 * as having no more data.
 */
package com.valtavia.materials.ui.act.shop

import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.materials.R
import com.valtavia.materials.adapter.shop.ShopCommentAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.CommentResp

import kotlinx.android.synthetic.main.act_shop_comment.*

import org.json.JSONObject

class ShopCommentAct : ProAct() {

    override fun getLayoutId(): Int = R.layout.act_shop_comment
    override fun initListener() {

    }

    override fun init() {
        setTitle("全部评论")
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initData() {
        onLoadCommentListAction()
    }

    private fun initRefreshLayout() {
        smartRefreshLayout.setEnableLoadMore(true)
        // With auto load-more off, load-more starts only from the user's pull.
        smartRefreshLayout.setEnableAutoLoadMore(false)
        smartRefreshLayout.setOnRefreshListener {
            onLoadCommentListAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // Comments arrive in a single request, so load-more is closed immediately without
            // fetching anything.
            smartRefreshLayout.finishLoadMore()
        }
    }

    var mAdapter: ShopCommentAdapter? = null
    private fun initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = ShopCommentAdapter(recyclerView)
        mAdapter!!.isShowImg = true
        recyclerView.setAdapter(mAdapter)
        recyclerView.setItemAnimator(DefaultItemAnimator())
        mAdapter!!.setOnItemChildClickListener { parent, childView, position ->
            val msgResp = mAdapter!!.data[position]
        }
    }

    private fun getPId(): Int {
        // Returns -1 both when the intent has no extras and when "pId" is absent.
        val bundle = this.intent.extras ?: return -1
        return bundle.getInt("pId", -1)
    }

    private fun onLoadCommentListAction() {
        // Without a product id nothing is requested, so only the toast appears and no loading
        // dialog is shown.
        if (getPId() == -1) {
            showToast("商品id有误")
            return
        }
        showLoading("")
        var paramMap = HashMap<String, String>()
        paramMap["product_id"] = getPId().toString()
        onRequestAction(HttpUrls.SHOP_COMMENT_LIST_URL, HttpUrls.getRequestBody(paramMap), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val dataJson = JSONObject(response).getJSONObject("data")
                // Comments are parsed from data.list, and a null result becomes an empty list.
                var commentList = Gson().fromJson<ArrayList<CommentResp>>(dataJson.getString("list"), object : TypeToken<List<CommentResp>>() {
                }.type)
                if (commentList == null) {
                    commentList = ArrayList();
                }
                // On an empty list only the visibility changes and the adapter keeps what it held;
                // otherwise setData replaces the whole list.
                if (commentList.size == 0) {
                    comment_empty.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                } else {
                    comment_empty.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                    mAdapter!!.setData(commentList)
                }
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
                smartRefreshLayout.finishRefresh()
                // Marks the footer as done after every request, which matches the single-page
                // load.
                smartRefreshLayout.finishLoadMoreWithNoMoreData()
            }
        })
    }

}
