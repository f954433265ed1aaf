/*
 * Shows paged search results for the "keywords" extra in a two-column staggered grid, with the
 * keyword as the title. Each load posts the page number, category 0 and the keywords, then parses
 * data.list and appends it to mTieList, which is handed whole to the adapter; an empty page marks
 * the end. Tapping a post or its play button opens its details, tapping the author opens their
 * profile, and returning from either screen reloads from page 1.
 */
package com.valtavia.materials.ui.act.tie

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.materials.R
import com.valtavia.materials.adapter.tie.TabMeiHeAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.TieResp
import kotlinx.android.synthetic.main.act_tie_drafts.*
import org.json.JSONObject

/**
 * 帖子搜索结果（extra keywords）
 */
class TieListAct : ProAct() {
    var mAdapter: TabMeiHeAdapter? = null
    var mTieList: ArrayList<TieResp> = ArrayList()
    var mPage = 1

    override fun getLayoutId(): Int {
        return R.layout.act_tie_drafts
    }

    override fun init() {
        setTitle(getKeywords())
        smartRefreshLayout.setOnRefreshListener { onReloadAction() }
        smartRefreshLayout.setOnLoadMoreListener {
            mPage++
            onLoadTieListAction()
        }
        // Two staggered columns let posts of different heights pack without row gaps.
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mAdapter = TabMeiHeAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        mAdapter!!.setOnItemChildClickListener { _, view, position ->
            val resp = mAdapter!!.getItem(position)
            val bundle = Bundle()
            when (view.id) {
                // The card and the video play button lead to the same details screen.
                R.id.itemLayout, R.id.img_video_play -> {
                    bundle.putInt("tieId", resp.id)
                    onIntentForResult(TieDetailsAct::class.java, bundle, 8888)
                }
                R.id.user_layout -> {
                    bundle.putInt("userId", resp.uid)
                    onIntentForResult(TiePersonalAct::class.java, bundle, 8888)
                }
            }
        }
    }

    override fun initListener() {
    }

    override fun initData() {
        onLoadTieListAction()
    }

    /**
     * An absent or null keywords extra becomes empty text, which is used for both the title and
     * the query.
     */
    private fun getKeywords(): String = intent.extras?.getString("keywords", "") ?: ""

    private fun onReloadAction() {
        // Emptied before the request so page 1 starts from a blank list rather than appending to
        // old rows.
        mTieList.clear()
        mAdapter!!.notifyDataSetChanged()
        mPage = 1
        onLoadTieListAction()
    }

    private fun onLoadTieListAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["category_id"] = "0"
        map["keywords"] = getKeywords()
        map["page"] = mPage.toString()
        onRequestAction(HttpUrls.TIE_LIST_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                // Results sit under data.list; a missing data or list key throws JSONException.
                val array = JSONObject(response).getJSONObject("data").getString("list")
                val list: List<TieResp>? = Gson().fromJson(array, object : TypeToken<List<TieResp>>() {}.type)
                // A null or empty page stops load-more; the rows already shown stay.
                if (list.isNullOrEmpty()) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    mTieList.addAll(list)
                }
                mAdapter!!.setData(mTieList)
                // The empty view appears only when no page has returned any post.
                emptyLayout.visibility = if (mTieList.size == 0) View.VISIBLE else View.GONE
            }

            override fun onRequestFinish() {
                hideLoading()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }

            override fun onRequestError(response: String?) {
                // Undoes the increment for a failed later page so the next load-more retries it;
                // page 1 stays at 1.
                if (mPage > 1) mPage--
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Likes, follows and deletes made on the opened screen show after a reload.
        if (requestCode == 8888) {
            onReloadAction()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
