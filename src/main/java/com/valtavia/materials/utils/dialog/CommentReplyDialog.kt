/*
 * Keeps the reply state for one top comment: mComment, the reply target (mTargetId and
 * mTargetUid), the page counter, and mReplyList, which collects loaded pages. setSelectCommentInfo
 * sets the comment and target, then reload() resets paging and fetches page 1. Pull-to-refresh and
 * load-more go through the same reload and onLoadReplyAction path. Sending or deleting a reply
 * calls the server through ProDialog's onRequestAction inside showLoading and hideLoading, and on
 * success reloads from page 1 so the list and adapter positions match the server again. Tapping
 * "回复" on a reply only retargets the next send.
 */
package com.valtavia.materials.utils.dialog

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.adapter.CommentAdapter
import com.valtavia.materials.app.Apps
import com.valtavia.materials.base.ProDialog
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.CommentResp
import org.json.JSONObject

/**
 * Bottom sheet with one post comment, its replies (TIE_COMMENT_LIST_URL, pid = the comment) and
 * a box to reply (TIE_COMMENT_ADD_URL). Replies go to the comment, or to a reply after its
 * "回复" is tapped. The post id comes from the hosting screen's extras ("returnId" on CommentAct,
 * "tieId" on TieDetailsAct). Views exist only after show(), so the setters are called after it.
 */
class CommentReplyDialog(context: Context?) : ProDialog(context) {

    /**
     * Kept as passed in, so getReturnId can read the hosting Activity's intent extras; a
     * non-Activity context gives -1.
     */
    private val mHost: Context? = context
    private var mComment: CommentResp? = null
    // Who the next reply answers: the comment itself or one of its replies.
    private var mTargetId = 0
    /**
     * Author of the current target, sent as reply_uid.
     */
    private var mTargetUid = 0
    /**
     * The page currently requested; the load-more listener raises it before the request, and
     * onRequestError rolls it back.
     */
    private var mPage = 1
    /**
     * Holds all loaded pages in order; the adapter gets a fresh copy after each load.
     */
    private val mReplyList = ArrayList<CommentResp>()
    private var mAdapter: CommentAdapter? = null
    private lateinit var mEditContent: EditText
    private lateinit var mEmptyView: TextView
    private lateinit var mRefreshLayout: SmartRefreshLayout

    override fun initLayoutId(): Int {
        return R.layout.dialog_comment_reply
    }

    override fun initWindow() {
        // Three quarters of the screen height, computed with integer division first. Example: 2000
        // px gives 2000 / 4 * 3 = 1500 px.
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, Apps.getPhoneHeight() / 4 * 3, Gravity.BOTTOM)
    }

    override fun initView() {
        // The !! calls throw at once if the layout lacks one of these ids.
        mEditContent = findViewById<EditText>(R.id.et_reply_content)!!
        mEmptyView = findViewById<TextView>(R.id.text_reply_empty)!!
        val recyclerView = findViewById<RecyclerView>(R.id.reply_recycler_view)!!
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = CommentAdapter(recyclerView)
        // Replies show "回复 name：" and a reply button instead of a reply count.
        mAdapter!!.isShowFunction(false, true)
        recyclerView.adapter = mAdapter
        mAdapter!!.setOnItemChildClickListener(BGAOnItemChildClickListener { _, childView, position ->
            val item = mReplyList[position]
            if (childView.id == R.id.text_reply) {
                setTarget(item.id, item.uid, item.username)
            } else if (childView.id == R.id.text_delete) {
                onDeleteReplyAction(item.id)
            }
        })
        mRefreshLayout = findViewById<SmartRefreshLayout>(R.id.reply_refresh_layout)!!
        mRefreshLayout.setOnRefreshListener { reload() }
        // Advances the page first, so onLoadReplyAction requests the next page.
        mRefreshLayout.setOnLoadMoreListener { mPage++;onLoadReplyAction() }
    }

    override fun initData() {
        setOnClickListener(R.id.text_reply_close)
        setOnClickListener(R.id.text_reply_send)
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.text_reply_close -> dismiss()
            R.id.text_reply_send -> {
                val content = mEditContent.text.toString().trim()
                if (content.isEmpty()) {
                    showToast("请输入内容")
                    return
                }
                onAddReplyAction(content)
            }
        }
    }

    fun setInitContent(str: String) {
        mEditContent.setText(str)
    }

    /**
     * Shows the comment and loads its replies from the first page.
     */
    fun setSelectCommentInfo(comment: CommentResp) {
        mComment = comment
        ImageUtil.getInstance().loadCircleImage(context, findViewById<ImageView>(R.id.img_reply_head)!!, comment.head_img, 0)
        findViewById<TextView>(R.id.text_reply_username)!!.text = comment.username
        findViewById<TextView>(R.id.text_reply_time)!!.text = comment.create_date_b
        findViewById<TextView>(R.id.text_reply_content)!!.text = comment.content
        // The count comes from the comment itself, not from the replies loaded so far.
        findViewById<TextView>(R.id.text_reply_title)!!.text = comment.recomment_count.toString() + "条回复"
        // By default a send replies to the top comment.
        setTarget(comment.id, comment.uid, comment.username)
        reload()
    }

    override fun dismiss() {
        onCancelRequest()
        super.dismiss()
    }

    private fun setTarget(id: Int, uid: Int, name: String) {
        mTargetId = id
        mTargetUid = uid
        mEditContent.hint = "回复 $name"
    }

    private fun reload() {
        // The page resets and the list clears before loading, so page 1 replaces the old list
        // rather than being appended to it. resetNoMoreData re-enables load-more after an earlier
        // empty page.
        mPage = 1
        mReplyList.clear()
        mRefreshLayout.resetNoMoreData()
        onLoadReplyAction()
    }

    /**
     * The post id from the hosting screen's extras, -1 when absent.
     */
    private fun getReturnId(): Int {
        val extras = (mHost as? Activity)?.intent?.extras ?: return -1
        // "returnId" wins when present; otherwise "tieId"; otherwise -1. Example: extras holding
        // only tieId=7 give 7.
        return extras.getInt("returnId", extras.getInt("tieId", -1))
    }

    /**
     * uid, token, page, return_id (post), pid (the comment whose replies are listed).
     */
    private fun onLoadReplyAction() {
        // Nothing loads until setSelectCommentInfo has set a comment.
        val comment = mComment ?: return
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = uId.toString()
        map["token"] = token
        map["page"] = mPage.toString()
        map["return_id"] = getReturnId().toString()
        map["pid"] = comment.id.toString()
        onRequestAction(HttpUrls.TIE_COMMENT_LIST_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // A missing "list" gives an empty string, which Gson parses to null; that is
                // handled below as the end of the data.
                val list = JSONObject(response).getJSONObject("data").optString("list")
                val array: List<CommentResp>? = Gson().fromJson(list, object : TypeToken<List<CommentResp>>() {}.type)
                if (array == null || array.isEmpty()) {
                    // An empty page ends load-more; the already loaded replies stay.
                    mRefreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    mReplyList.addAll(array)
                }
                // A copy, so later appends to mReplyList do not change the adapter's list before
                // the next setData.
                mAdapter!!.setData(ArrayList(mReplyList))
                mEmptyView.visibility = if (mReplyList.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onRequestError(response: String) {
                // Steps back after a failed load-more, so the next load-more asks for the same
                // page again; page 1 is never decremented.
                if (mPage > 1) mPage--
            }

            override fun onRequestFinish() {
                hideLoading()
                // Both are finished because this request may have come from either a refresh or a
                // load-more.
                mRefreshLayout.finishRefresh()
                mRefreshLayout.finishLoadMore()
            }
        })
    }

    /**
     * uid, token, pid (the comment or reply answered), reply_uid (its author), xt_pid (the top
     * comment), return_id (post), content.
     */
    private fun onAddReplyAction(content: String) {
        val comment = mComment ?: return
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = uId.toString()
        map["token"] = token
        // Example: answering reply 55 by user 9 under comment 12 sends pid 55, reply_uid 9, xt_pid
        // 12.
        map["pid"] = mTargetId.toString()
        map["reply_uid"] = mTargetUid.toString()
        map["xt_pid"] = comment.id.toString()
        map["return_id"] = getReturnId().toString()
        map["content"] = content
        onRequestAction(HttpUrls.TIE_COMMENT_ADD_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                setInitContent("")
                // After a successful send, the box clears and the target returns to the top
                // comment.
                setTarget(comment.id, comment.uid, comment.username)
                reload()
            }

            // On failure the typed text and the target are kept, so the user can press send again.
            override fun onRequestError(response: String) {}

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * uid, token, comment_id; only the user's own replies show the delete button.
     */
    private fun onDeleteReplyAction(commentId: Int) {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = uId.toString()
        map["token"] = token
        map["comment_id"] = commentId.toString()
        onRequestAction(HttpUrls.TIE_COMMENT_DEL_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // Reloads from page 1, because removing one item would shift the pages already
                // loaded.
                reload()
            }

            override fun onRequestError(response: String) {}

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }
}
