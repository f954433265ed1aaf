/*
 * Shows the user's draft posts in a two-column staggered grid, paged through a pull-to-refresh
 * layout. Every load goes through onLoadTieListAction, which sends the current mPage and appends
 * the returned page to the shared mTieList before handing the whole list to the adapter. Refresh
 * and the return from the editing screen both clear the list and reset mPage to 1, while load-more
 * advances it. Tapping an item opens TieDraftsReleaseAct for editing, and tapping its delete
 * button asks for confirmation and then deletes the post by id. The response handlers dereference
 * mAdapter and mTieList with !!, so both must be set before any response arrives.
 */
package com.valtavia.materials.ui.act.tie

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.materials.R
import com.valtavia.materials.adapter.tie.TabMeiHeAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.TieResp
import com.valtavia.materials.utils.dialog.TipsDialog

import kotlinx.android.synthetic.main.act_tie_drafts.*

import org.json.JSONObject

/**
 * 草稿箱
 */
class TieDraftsAct : ProAct() {
    override fun init() {
        title = "草稿箱"
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {

    }

    override fun initData() {
        mTieList = ArrayList()
        mPage = 1
        onLoadTieListAction()
    }

    private fun initRefreshLayout() {
        // The list is cleared and redrawn before the page is reset, so the new first page is not
        // appended after stale rows.
        smartRefreshLayout.setOnRefreshListener {
            mTieList!!.clear()
            mAdapter!!.notifyDataSetChanged()
            mPage = 1
            onLoadTieListAction()
        }

        // The page is advanced before the request. If the request fails, onRequestError steps it
        // back, so a failed page is asked for again next time: if page 3 fails, mPage returns to 2
        // and the next pull requests 3 again.
        smartRefreshLayout.setOnLoadMoreListener {
            mPage++
            onLoadTieListAction()
        }
    }

    var mAdapter: TabMeiHeAdapter? = null
    var mTieList: ArrayList<TieResp>? = null
    /**
     * This is the 1-based page number that is sent as "page".
     */
    var mPage = 1
    /**
     * Holds the position of the last tapped item, with -1 before any tap. A successful delete
     * removes the row at this position, so it must still point at the same item when the response
     * comes back.
     */
    var mSelectPosition = -1

    private fun initRecyclerView() {
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        // The grid has two columns that scroll vertically.
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        mAdapter = TabMeiHeAdapter(recyclerView)
        mAdapter!!.isShowDeleteButton(true)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        mAdapter!!.setOnItemChildClickListener { parent, childView, position ->
            val resp = mAdapter!!.data[position]
            // The position is recorded for both kinds of tap, before the code branches on which
            // child view was clicked.
            mSelectPosition = position
            when (childView.id) {
                R.id.itemLayout -> {
                    val bundle = Bundle()
                    bundle.putInt("tieId", resp.id)
                    // onActivityResult matches 8888 to reload the list.
                    onIntentForResult(TieDraftsReleaseAct::class.java, bundle, 8888)
                }
                R.id.img_delete -> {
                    onDeleteAction(resp.id)
                }
            }
        }
    }

    /**
     * 删除帖子
     */
    fun onDeleteAction(tieId: Int) {
        val dialog = TipsDialog(context, TipsDialog.OnClick {
            // Only the confirm button starts the deletion; any other click does nothing here.
            if (it.id == R.id.tv_confirm) {
                onDeleteTieAction(tieId)
            }
        })
        dialog.show()
        dialog.setTips("确定要删除该条帖子吗？")
    }

    /**
     * 获取我的帖子列表
     */
    private fun onLoadTieListAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["category_id"] = "-3"
        map["page"] = mPage.toString()
        onRequestAction(HttpUrls.TIE_LIST_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // The response is expected to look like {"data":{"list":[...]}}. If either key is
                // missing, org.json throws.
                val data = JSONObject(response).getJSONObject("data")
                val array = data.getString("list")
                var tieList = Gson().fromJson<List<TieResp>>(array, object : TypeToken<List<TieResp>>() {}.type)
                // If Gson yields null for the list, it is replaced with an empty list, so the
                // following code always has a list to work with.
                if (tieList == null) {
                    tieList = ArrayList()
                }

                // An empty page tells the refresh layout that there is no more data to load.
                if (tieList.size == 0) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }

                // Pages accumulate in mTieList, and the adapter is given the whole accumulated
                // list each time, not just the new page.
                mTieList!!.addAll(tieList)
                mAdapter!!.setData(mTieList)

                // Whether the empty view shows depends on the accumulated total, not on the size
                // of the latest page.
                if (mTieList!!.size == 0) {
                    emptyLayout.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                } else {
                    emptyLayout.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }
            }

            override fun onRequestError(response: String) {
                // The page is only stepped back above 1, so a failed first page leaves mPage at 1.
                if (mPage > 1) mPage--
            }

            // This runs after both success and error, and it stops both the refresh and the
            // load-more spinners, whichever gesture started the request.
            override fun onRequestFinish() {
                hideLoading()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }
        })
    }

    /**
     * 删除帖子
     */
    private fun onDeleteTieAction(tieId: Int) {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["id"] = tieId.toString()
        onRequestAction(HttpUrls.TIE_DELETE_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // The row is removed by the stored position rather than by looking up the id.
                mAdapter!!.removeItem(mSelectPosition)
            }

            override fun onRequestError(response: String) {
            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code is checked and resultCode is ignored, so the list reloads after
        // any return from the editing screen, including a deletion that set result 9999.
        if (requestCode == 8888) {
            mTieList!!.clear()
            mAdapter!!.notifyDataSetChanged()
            mPage = 1
            onLoadTieListAction()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }

    override fun getLayoutId(): Int
        = R.layout.act_tie_drafts
}
