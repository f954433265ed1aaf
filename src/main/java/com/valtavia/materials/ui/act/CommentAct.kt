/*
 * Shows a paginated comment list for one post, identified by the launching intent's "returnId"
 * extra, and lets the user like a comment, open a reply dialog for it, delete it, add a comment,
 * and delete the whole post when "isSelf" is 1. init creates the list and adapter. initData then
 * loads page 1, and each load appends the server's "data.list" array to mCommentList and hands the
 * whole list to the adapter. mPage is the shared cursor: pull-to-refresh and comment deletion
 * reset it to 1 and clear the list, load-more increments it, and a failed load rolls it back. Text
 * typed in InputDialog is mirrored into text_send_content, which the send button reads.
 */
package com.valtavia.materials.ui.act

import android.os.Handler
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.materials.R
import com.valtavia.materials.adapter.CommentAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.CommentResp
import com.valtavia.materials.utils.dialog.CommentReplyDialog
import com.valtavia.materials.utils.dialog.InputDialog
import com.valtavia.materials.utils.dialog.TipsDialog
import kotlinx.android.synthetic.main.act_comment.*
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

class CommentAct : ProAct(){
    /**
     * Holds every page loaded since the last reset. It is created in initRecyclerView, so the
     * refresh listeners' !! depend on init having run first.
     */
    var mCommentList:ArrayList<CommentResp> ?= null
    var mAdapter: CommentAdapter? = null

    var mInputDialog: InputDialog ?= null
    /**
     * The 1-based page sent as "page". Load-more raises it before the request, and onRequestError
     * lowers it again so a retry asks for the same page.
     */
    var mPage = 1

    override fun getLayoutId(): Int {
        return R.layout.act_comment
    }

    override fun init() {
        setTitle("评论列表")
        initRefreshLayout()
        initRecyclerView()
        // The delete icon shows only when the extra "isSelf" is exactly 1. A missing key gives 2
        // and missing extras give -1, and both hide the icon.
        if (isSelf() == 1){
            setRightImagViewDrawable(R.mipmap.pic_delete_gray)
        }else{
            hideRightImagView()
        }
    }

    override fun initListener() {
        toolbarRightImg.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                val dialog = TipsDialog(context, object : TipsDialog.OnClick{
                    override fun click(view: View) {
                        // Only the confirm button starts the post deletion.
                        if (view.id == R.id.tv_confirm){
                            onDeleteAction()
                        }
                    }
                })
                dialog.show()
                dialog.setTips("确定要删除该条帖子吗？")
            }
        })

        text_send_content.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // The dialog is built once, but its edit listener and window settings are
                // reapplied on every tap.
                initEditView()
                mInputDialog!!.show()
            }
        })

        img_send.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                val content = text_send_content.text.toString()
                // The text comes from the mirrored view, so it is empty until something has been
                // typed in the dialog.
                if (content.length == 0){
                    showToast("请输入内容")
                    return
                }
                // Sends a top-level comment with pid and xt_pid both 0. reply_uid comes from the
                // intent and is -1 when absent.
                onAddCommentAction(0,getReplyUid(),0,getReturnId(),content)
            }
        })
    }

    override fun initData() {
        onLoadCommentDataAction()
    }

    private fun initRefreshLayout(){
        smartRefreshLayout.setEnableLoadMore(true)
        // With auto load-more off, the next page is requested only by an explicit pull-up.
        smartRefreshLayout.setEnableAutoLoadMore(false)
        // Clearing and notifying before the reload removes stale rows at once, and the new page 1
        // is then appended to an empty list.
        smartRefreshLayout.setOnRefreshListener { mPage = 1;mCommentList!!.clear();mAdapter!!.notifyDataSetChanged();onLoadCommentDataAction() }
        // Incremented before the request so onLoadCommentDataAction sends the next page number.
        smartRefreshLayout.setOnLoadMoreListener { mPage++;onLoadCommentDataAction() }
    }

    private fun initRecyclerView(){
        mCommentList = ArrayList<CommentResp>()
        recyclerView.setHasFixedSize(true)
        recyclerView.setNestedScrollingEnabled(false)
        recyclerView.setFocusableInTouchMode(false)
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = CommentAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(BGAOnItemChildClickListener { _, view, position ->
            val item = mAdapter!!.getData()[position]
            // A like is sent as type 4, with the comment id as target_id and its author's uid as
            // reply_uid. onFollowAction includes reply_uid only for types 2 and 4.
            if (view.id == R.id.text_comment_praise){
                //点赞
                onFollowAction(4,item.id,item.uid)
            }else if(view.id == R.id.text_reply_num){
                // The reply dialog starts with empty text and receives the selected comment.
                // Tapping outside it does not close it.
                val dialog = CommentReplyDialog(context)
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
                dialog.setInitContent("")
                dialog.setSelectCommentInfo(item)
            }else if(view.id == R.id.text_delete){
                // Deletes by comment id. On success the list is rebuilt from page 1.
                onDeleteCommentAction(item.id)
            }
        })
    }

    private fun initEditView(){
        // The dialog is created lazily and then reused, so its text survives between openings.
        if (mInputDialog == null){
            mInputDialog = InputDialog(context, object : InputDialog.OnClick{
                override fun click(content: String?) {
                    // Submitting closes the dialog and fires the send button's click, so dialog
                    // sends go through the same empty-text check.
                    if (content != null){
                        mInputDialog!!.dismiss()
                        img_send.callOnClick()
                    }
                }
            })
        }
        mInputDialog!!.setOnEditChangeListener(object : InputDialog.onEditChangeListener{
            override fun changeListener(et: String) {
                // Mirrors every edit into the bottom bar and switches the send icon between its
                // empty and non-empty images.
                text_send_content.text = et
                if (et.isEmpty()){
                    img_send.setImageResource(R.mipmap.pic_send_normal)
                }else{
                    img_send.setImageResource(R.mipmap.pic_send_select)
                }
            }
        })
        mInputDialog!!.setCanceledOnTouchOutside(true)
        // Asks for the soft keyboard to be shown when the dialog opens.
        mInputDialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    /**
     * token	用户token
     * page	页数
     * return_id	对象主键id
     */
    private fun onLoadCommentDataAction(){
        // Without a valid post id, the screen shows a toast and closes before any request is made.
        if (getReturnId() == -1){
            showToast("对象id有误！")
            finish()
            return
        }
        showLoading("")
        val map = HashMap<String,String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["page"] = mPage.toString()
        map["return_id"] = getReturnId().toString()

        onRequestAction(HttpUrls.TIE_COMMENT_LIST_URL,HttpUrls.getRequestBody(map),object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // Expects {"data":{"list":[...]}}. A missing key throws a JSONException from
                // org.json.
                val data = JSONObject(response).getJSONObject("data")
                val list = data.getString("list")
                var array : List<CommentResp> ?=
                    Gson().fromJson(list, object : TypeToken<List<CommentResp>>() {}.type)
                // Gson returns null for a null or empty "list", so an empty list is used instead.
                if (array == null){
                    array = ArrayList<CommentResp>()
                }
                // An empty page stops further load-more. For example, if page 3 returns [], the
                // footer shows no more data and mPage stays at 3.
                if (array.size == 0){
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
                mCommentList!!.addAll(array)
                // Passes the whole accumulated list. For example, 10 items on page 1 and 10 on
                // page 2 give 20 rows.
                mAdapter!!.setData(mCommentList)
                // The empty view depends on the total loaded so far, not on the latest page.
                if (mCommentList!!.size == 0){
                    comment_empty.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                }else{
                    comment_empty.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }
            }

            override fun onRequestError(response: String) {
                // Undoes the load-more increment, and page 1 never drops below 1.
                if (mPage > 1) mPage--
            }

            override fun onRequestFinish() {
                hideLoading()
                // Both indicators are finished because this load may have come from either a
                // refresh or a load-more.
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }
        })
    }

    /**
     * token	用户token
     * id	唯一标识
     */
    internal fun onDeleteAction(){
        showLoading("")
        val map = HashMap<String,String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        // The post id is the same returnId used to load the comments.
        map["id"] = getReturnId().toString()
        onRequestAction(HttpUrls.TIE_DELETE_URL,HttpUrls.getRequestBody(map),object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // Result code 8888 is returned to the caller, and the screen closes one second
                // later.
                setResult(8888)
                Handler().postDelayed(Runnable { finish() },1000)
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    fun onFollowAction(type:Int,targetId:Int,replyUid:Int){
        showLoading("")
        val map = HashMap<String,String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["type"] = type.toString()
        map["target_id"] = targetId.toString()
        if (type == 2 || type == 4){
            map["reply_uid"] = replyUid.toString()
        }
        onRequestAction(HttpUrls.FOLLOW_URL,HttpUrls.getRequestBody(map),object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // autoRefresh runs the refresh listener, which resets to page 1 and reloads, so
                // the new like state appears.
                smartRefreshLayout.autoRefresh()
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    fun onAddCommentAction(pId:Int,replyUid:Int,xtPid:Int,returnId:Int,content:String){
        showLoading("")
        val map = HashMap<String,String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["pid"] = pId.toString()
        map["reply_uid"] = replyUid.toString()
        map["xt_pid"] = xtPid.toString()
        map["return_id"] = returnId.toString()
        map["content"] = content
        onRequestAction(HttpUrls.TIE_COMMENT_ADD_URL,HttpUrls.getRequestBody(map),object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // Clears both the bottom bar and the dialog's field before the list refreshes to
                // show the new comment.
                text_send_content.text = ""
                mInputDialog!!.setInitContent("")
                smartRefreshLayout.autoRefresh()
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    fun onDeleteCommentAction(commentId:Int){
        showLoading("")
        val map = HashMap<String,String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["comment_id"] = commentId.toString()
        onRequestAction(HttpUrls.TIE_COMMENT_DEL_URL,HttpUrls.getRequestBody(map),object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // Uses the same reset as pull-to-refresh, but calls the loader directly without
                // the refresh animation.
                mPage = 1
                mCommentList!!.clear()
                mAdapter!!.notifyDataSetChanged()
                onLoadCommentDataAction()
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    private fun getReturnId():Int{
        // -1 covers both missing extras and a missing key, and onLoadCommentDataAction treats -1
        // as invalid.
        val bundle = this.intent.extras ?: return -1
        return bundle.getInt("returnId",-1)
    }
    private fun isSelf():Int{
        val bundle = this.intent.extras ?: return -1
        // Defaults to 2 when the key is absent, which counts as not the owner.
        return bundle.getInt("isSelf",2)
    }
    private fun getReplyUid():Int{
        val bundle = this.intent.extras ?: return -1
        return bundle.getInt("replyUid",-1)
    }
    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
