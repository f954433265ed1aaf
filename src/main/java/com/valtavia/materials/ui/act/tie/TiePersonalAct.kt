/*
 * Shows a user's profile page: a blurred header with the profile details, follow and fan counts,
 * and a paged two-column grid of posts that switches between the user's own posts and posts they
 * liked. Every load goes through onLoadPersonalDetailsAction, which sends the current mType and
 * mPage for the profile owner and appends the returned items to mTieList. Refreshing, switching
 * tabs and returning from a child screen all follow the same order: clear the list, notify the
 * adapter, reset mPage to 1, then reload. Load-more only increments mPage. The follow button sends
 * a request and then flips the cached follow state in place.
 */
package com.valtavia.materials.ui.act.tie

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.androidkun.xtablayout.XTabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.adapter.tie.TabMeiHeAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.PersonalResp
import com.valtavia.materials.http.resp.TieResp
import com.scwang.smartrefresh.layout.api.RefreshLayout

import jp.wasabeef.blurry.Blurry

import kotlinx.android.synthetic.main.act_tie_personal.*

import org.json.JSONObject

/**
 * 个人主页
 */

class TiePersonalAct : ProAct() {
     /**
      * Filled from the first successful response only and kept for the life of the screen;
      * onFollowAction later changes its follow_status directly.
      */
     var mPersonalInfo: PersonalResp? = null
     /**
      * Accumulates every page loaded since the last reset and is passed whole to the adapter, so
      * pages are appended rather than replaced.
      */
     var mTieList: ArrayList<TieResp>? = null
    /**
     * One-based page number sent as "page"; load-more increments it, and onRequestError takes it
     * back so a failed page is asked for again.
     */
    var mPage = 1
    var mAdapter: TabMeiHeAdapter? = null
    /**
     * List type sent as "type": 1 for the first tab, 2 for the second, derived from the tab
     * position.
     */
    var mType = 1
    override fun getLayoutId(): Int {
        return R.layout.act_tie_personal
    }

    /**
     * initRecyclerView creates mAdapter, which the refresh and tab listeners dereference, so none
     * of those listeners may fire before this has run.
     */
    override fun init(){
        parentLayout.visibility = View.INVISIBLE
        initRefreshLayout()
        initTabLayout()
        initRecyclerView()
    }

    override fun initListener() {
        img_back.setOnClickListener {
            finish()
        }
        text_drafts.setOnClickListener {
            onIntentForResult(TieDraftsAct::class.java, null, 8888)
        }
        text_collection.setOnClickListener {
            // Type 1 is not 2 or 4, so no reply_uid is sent; -1 is only a placeholder.
            onFollowAction(1, ownerId, -1)
        }
        collection_layout.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 1)
            bundle.putInt("userId", ownerId)
            onIntent(TieFansAct::class.java, bundle)
        }
        fans_layout.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 2)
            bundle.putInt("userId", ownerId)
            onIntent(TieFansAct::class.java, bundle)
        }
    }
     /**
      * mTieList is created here, and the refresh, tab and result handlers rely on it being
      * non-null.
      */
     override fun initData(){
        mTieList = ArrayList()
        mPage = 1
        onLoadPersonalDetailsAction()
    }

    /**
     * 初始化刷新控件
     */
    private fun initRefreshLayout() {
        // Clearing and notifying before the request empties the grid at once instead of waiting
        // for the response.
        smartRefreshLayout.setOnRefreshListener { refreshLayout: RefreshLayout ->
            mTieList!!.clear()
            mAdapter!!.notifyDataSetChanged()
            mPage = 1
            onLoadPersonalDetailsAction()
        }
        smartRefreshLayout.setOnLoadMoreListener { refreshLayout: RefreshLayout ->
            mPage++
            onLoadPersonalDetailsAction()
        }
    }

    /**
     * 初始化TabLayout
     */
    private fun initTabLayout() {
        xTabLayout.addTab(xTabLayout.newTab().setText("动态"))
        xTabLayout.addTab(xTabLayout.newTab().setText("赞过"))
        xTabLayout.tabMode = XTabLayout.MODE_FIXED
        xTabLayout.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab?) {
                // Tab position 0 gives type 1 and position 1 gives type 2; the list restarts from
                // page 1 for the new type.
                mType = tab!!.position + 1
                mTieList!!.clear()
                mAdapter!!.notifyDataSetChanged()
                mPage = 1
                onLoadPersonalDetailsAction()
            }

            override fun onTabUnselected(tab: XTabLayout.Tab?) {}
            override fun onTabReselected(tab: XTabLayout.Tab?) {}
        })
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecyclerView() {
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        // Two columns of varying height, laid out vertically.
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mAdapter = TabMeiHeAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Only itemLayout and user_layout react; the item opens its details and the avatar area
        // opens another instance of this screen for that author, both under request code 8888.
        mAdapter!!.setOnItemChildClickListener { parent, view, position ->
            val resp = mAdapter!!.data[position]
            if (view.id == R.id.itemLayout) {
                val bundle = Bundle()
                bundle.putInt("tieId", resp.id)
                onIntentForResult(TieDetailsAct::class.java, bundle, 8888)
            } else if (view.id == R.id.user_layout) {
                val bundle = Bundle()
                bundle.putInt("userId", resp.uid)
                onIntentForResult(TiePersonalAct::class.java, bundle, 8888)
            }
        }
    }

    private val ownerId: Int
        get() {
            // Returns -1 when the screen was started without extras or without a "userId" extra,
            // and that -1 is then sent as the profile id.
            val extras = intent.extras ?: return -1
            return extras.getInt("userId", -1)
        }

    /**
     * 设置个人信息
     *
     * @param info
     */
    private fun setPersonalInfo(info: PersonalResp) {
        ImageUtil.getInstance().loadImage(context, img_header_bg, info.head_icon_path)
        ImageUtil.getInstance().loadCircleImage(context, img_header, info.head_icon_path, 0)
        text_username.text = info.username
        if ("男" == info.sex) {
            img_sex.setImageResource(R.mipmap.pic_man_icon)
        } else {
            img_sex.setImageResource(R.mipmap.pic_woman_icon)
        }
        // An empty city or county shows the not-set text; for example city "A" and county "B" show
        // "A - B".
        if (info.city.length == 0 || info.county.length == 0) {
            text_address.text = "未设置"
        } else {
            text_address.text = info.city + " - " + info.county
        }
        text_collection_num.text = info.follow_number.toString()
        text_fans_num.text = info.fans_number.toString()
        // self_status 1 shows the drafts entry instead of the follow button. Otherwise
        // follow_status 2 shows the themed follow button, 1 shows the white followed frame, and
        // any other value shows the mutual label.
        if (info.self_status == 1) {
            text_collection.visibility = View.GONE
            text_drafts.visibility = View.VISIBLE
        } else {
            text_collection.visibility = View.VISIBLE
            text_drafts.visibility = View.GONE
            if (info.follow_status == 1) {//已关注
                text_collection.setBackgroundResource(R.drawable.base_frame_white)
                text_collection.text = "已关注"
            } else if (info.follow_status == 2) {//去关注
                text_collection.setBackgroundResource(R.drawable.base_button_theme)
                text_collection.text = "+ 关注"
            } else {//互相关注
                text_collection.setBackgroundResource(R.drawable.base_frame_white)
                text_collection.text = "互相关注"
            }
        }
        // The page stays invisible from init until this runs 300 ms after the header is filled, or
        // until a request fails (onRequestError shows it, so a pull can load it again).
        Handler().postDelayed({
            Blurry.with(context).radius(30).sampling(2).async().animate(0).onto(img_parent)
            parentLayout.visibility = View.VISIBLE
        }, 300)
    }

    private fun onLoadPersonalDetailsAction() {
        // The empty-state text is chosen before each request to match the tab being loaded.
        if (mType == 1) {
            text_empty.text = "还没有发布动态哦"
        } else {
            text_empty.text = "还没有赞过动态哦"
        }
        showLoading("")
        val map: MutableMap<String, String> = HashMap()
        // m_uid is the signed-in user and uid is the profile owner; the same map carries the type
        // and page.
        map["m_uid"] = getUId().toString()
        map["type"] = mType.toString()
        map["page"] = mPage.toString()
        map["uid"] = ownerId.toString()
        onRequestAction(HttpUrls.PERSONAL_HOME_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                val jsonObject = JSONObject(response)
                val data = jsonObject.getJSONObject("data")
                // The header data comes back with every page, but only the first response is
                // applied, so refreshes keep the original header.
                val resp = Gson().fromJson(data.getString("member"), PersonalResp::class.java)
                if (mPersonalInfo == null) {
                    mPersonalInfo = resp
                    setPersonalInfo(resp)
                }
                val dataObject = data.getJSONObject("list")
                // Gson can return null for this list, so the result is typed as nullable and
                // replaced with an empty list below.
                val list: List<TieResp>? = Gson().fromJson<List<TieResp>>(
                    dataObject.getString("list"),
                    object : TypeToken<List<TieResp>>() {}.type)
                (list ?: ArrayList()).run {
                    // An empty page stops further load-more. On page 1 the list then stays empty,
                    // which switches to the empty layout.
                    if (size == 0) {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                    mTieList!!.addAll(this)
                    mAdapter!!.setData(mTieList)

                    // Visibility depends on the total accumulated size, not on this page's size,
                    // so an empty later page keeps the grid shown.
                    when (mTieList!!.size) {
                        0 -> {
                            emptyLayout.visibility = View.VISIBLE
                            recyclerView.visibility = View.GONE
                        }

                        else -> {
                            emptyLayout.visibility = View.GONE
                            recyclerView.visibility = View.VISIBLE
                        }
                    }
                }

            }

            // Runs after both success and error, and ends both the refresh and the load-more
            // states whichever one started the request.
            override fun onRequestFinish() {
                hideLoading()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }

            override fun onRequestError(response: String?) {
                // For example, a failed page 3 sets mPage back to 2, so the next load-more asks
                // for page 3 again.
                if (mPage > 1) mPage--
                parentLayout.visibility = View.VISIBLE
            }
        })
    }

    /**
     * The reply_uid parameter is only sent for types 2 and 4.
     */
    fun onFollowAction(type: Int, targetId: Int, replyUid: Int) {
        showLoading("")
        val map: MutableMap<String, String> = HashMap()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["type"] = type.toString()
        map["target_id"] = targetId.toString()
        if (type == 2 || type == 4) {
            map["reply_uid"] = replyUid.toString()
        }
        onRequestAction(HttpUrls.FOLLOW_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)
                // The button is updated locally from the cached status without reloading the
                // profile: a status of 1 becomes 2, and any other status becomes 1.
                if (mPersonalInfo!!.follow_status == 1) { //已关注
                    mPersonalInfo!!.follow_status = 2
                    text_collection.text = "+ 关注"
                    text_collection.setBackgroundResource(R.drawable.base_button_theme)
                } else {
                    mPersonalInfo!!.follow_status = 1
                    text_collection.text = "已关注"
                    text_collection.setBackgroundResource(R.drawable.base_frame_white)
                }
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String?) {}
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return under 8888 reloads the list from page 1, whatever the resultCode. This covers
        // the drafts, details and nested profile screens.
        if (requestCode == 8888) {
            mTieList!!.clear()
            mAdapter!!.notifyDataSetChanged()
            mPage = 1
            onLoadPersonalDetailsAction()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // onCancelRequest runs after the base teardown.
        onCancelRequest()
    }
}
