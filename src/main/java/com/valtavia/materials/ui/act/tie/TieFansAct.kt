/*
 * Shows a paged list of the accounts a user follows, or of that user's fans, in the drafts
 * layout's refresh view, list and empty view. Each load posts the current page and appends the
 * results to mFansList, which is handed whole to the adapter; an empty page marks the end.
 * Following from a row, or returning from a profile opened here, restarts the list at page 1.
 */
package com.valtavia.materials.ui.act.tie

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.materials.R
import com.valtavia.materials.adapter.tie.TabFansAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.PersonalResp
import kotlinx.android.synthetic.main.act_tie_drafts.*
import org.json.JSONObject

/**
 * 关注 / 粉丝列表（extras: type 1 关注，2 粉丝；userId 主页的用户）
 */
class TieFansAct : ProAct() {
    var mAdapter: TabFansAdapter? = null
    var mFansList: ArrayList<PersonalResp> = ArrayList()
    var mPage = 1

    override fun getLayoutId(): Int {
        return R.layout.act_tie_drafts
    }

    override fun init() {
        setTitle(if (getType() == 1) "关注" else "粉丝")
        smartRefreshLayout.setOnRefreshListener { onReloadAction() }
        smartRefreshLayout.setOnLoadMoreListener {
            mPage++
            onLoadFansAction()
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = TabFansAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        mAdapter!!.setOnItemChildClickListener { _, view, position ->
            val resp = mAdapter!!.getItem(position)
            if (view.id == R.id.itemLayout) {
                val bundle = Bundle()
                bundle.putInt("userId", resp.id)
                onIntentForResult(TiePersonalAct::class.java, bundle, 8888)
            } else if (view.id == R.id.img_status) {
                onFollowAction(resp.id)
            }
        }
    }

    override fun initListener() {
    }

    override fun initData() {
        onLoadFansAction()
    }

    /**
     * Defaults to 1, the following list, when no extra is given.
     */
    private fun getType(): Int = intent.extras?.getInt("type", 1) ?: 1

    /**
     * Defaults to -1 when no userId extra is passed, and that value is then sent as uid.
     */
    private fun getOwnerId(): Int = intent.extras?.getInt("userId", -1) ?: -1

    private fun onReloadAction() {
        // Clearing and notifying before the request empties the screen at once, so page 1 never
        // appends to old rows.
        mFansList.clear()
        mAdapter!!.notifyDataSetChanged()
        mPage = 1
        onLoadFansAction()
    }

    private fun onLoadFansAction() {
        showLoading("")
        val map = HashMap<String, String>()
        // m_uid carries this app user's id from getUId, and uid carries the list owner taken from
        // the extras.
        map["m_uid"] = getUId().toString()
        map["uid"] = getOwnerId().toString()
        map["type"] = getType().toString()
        map["page"] = mPage.toString()
        onRequestAction(HttpUrls.PERSONAL_FANS_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                val data = JSONObject(response).getString("data")
                val list: List<PersonalResp>? = Gson().fromJson(data, object : TypeToken<List<PersonalResp>>() {}.type)
                // A null or empty page means there is no more data; the rows already loaded stay
                // and load-more stops.
                if (list.isNullOrEmpty()) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    mFansList.addAll(list)
                }
                mAdapter!!.setData(mFansList)
                // The empty view shows only when nothing at all has loaded, not when a later page
                // comes back empty.
                emptyLayout.visibility = if (mFansList.size == 0) View.VISIBLE else View.GONE
            }

            override fun onRequestFinish() {
                hideLoading()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }

            override fun onRequestError(response: String?) {
                // Steps back a failed later page so the next load-more asks for the same page
                // again: a failed page 3 leaves mPage at 2.
                if (mPage > 1) mPage--
            }
        })
    }

    /**
     * 关注 / 取消关注，之后重新加载列表
     */
    private fun onFollowAction(targetId: Int) {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["type"] = "1"
        map["target_id"] = targetId.toString()
        onRequestAction(HttpUrls.FOLLOW_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)
                // Reloads from page 1 so that each row's follow state is read from the server
                // again.
                onReloadAction()
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String?) {}
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads whatever result code the profile screen returns.
        if (requestCode == 8888) {
            onReloadAction()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
