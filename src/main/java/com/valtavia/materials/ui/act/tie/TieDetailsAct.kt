/*
 * Shows one post, fetched by the id in the launch intent's "tieId" extra, and lets the user like
 * it, follow its author, comment, delete comments or delete the post. Each action posts uid, token
 * and its own ids through onRequestAction. Most success paths either reload the details or patch
 * the cached tieDetails and push it to the live fragments. tieDetails and the two fragment
 * references are shared across these callbacks. The back button and the back key both go through
 * onTieBackAction, which returns the like state, while a successful delete returns a different
 * result code.
 */
package com.valtavia.materials.ui.act.tie

import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View

import com.google.gson.Gson
import com.valtavia.materials.R
import com.valtavia.materials.adapter.CommentAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.TieResp
import com.valtavia.materials.ui.fragment.tie.TieDetailsImageFragment
import com.valtavia.materials.ui.fragment.tie.TieDetailsVideoFragment
import com.valtavia.materials.utils.dialog.TipsDialog

import org.json.JSONObject

/**
 * @description :帖子详情
 */
class TieDetailsAct : ProAct() {

    /**
     * Cached details from the last successful load. They stay null until then, and become null
     * again if a later response's data cannot be parsed.
     */
    var tieDetails: TieResp? = null
    /**
     * Created on the first load with invitation_type 1 and reused on every later reload, so the
     * fragment is added to the container only once.
     */
    var mImgDetailsFragment: TieDetailsImageFragment? = null
    /**
     * Created on the first load with any other invitation_type and then reused, like the image
     * fragment.
     */
    var mVideoDetailsFragment: TieDetailsVideoFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.act_tie_details
    }

    override fun init() {
        isInterceptBack(true)
        setTitle("动态")
    }

    override fun initListener() {
        iv_back.setOnClickListener {
            onTieBackAction()
        }
        toolbarRightImg.setOnClickListener {
            onDeleteAction()
        }
    }

    override fun initData() {
        // The spinner is shown only for the first load here. It is hidden from onRequestFinish of
        // the load request.
        showLoading("")
        onLoadTieDetailsAction()
    }

    private fun getTieId(): Int {
        // With no extras, or no "tieId" key, the id is -1, and that value is still sent to the
        // server as "-1".
        val bundle = intent.extras ?: return -1
        return bundle.getInt("tieId", -1)
    }

    /**
     * Reloads without showing the spinner; the fragments are updated through the reuse branch of
     * the load callback.
     */
    fun onRefreshAction() {
        onLoadTieDetailsAction()
    }

    fun onTieBackAction() {
        // Without loaded details (still loading, failed or empty) there is nothing to hand back.
        if (tieDetails == null) {
            finish()
            return
        }
        // The result carries the id plus the current like status and count, so the caller can
        // update its list row without reloading.
        val bundle = Bundle()
        bundle.putInt("tieId", getTieId())
        bundle.putInt("fabulous_status", tieDetails!!.invitation_fabulous_status)
        bundle.putInt("fabulous_num", tieDetails!!.invitation_fabulous_num)
        // The extras are added to this activity's own launch intent, which is then sent back as
        // the result data.
        intent.putExtras(bundle)

        // Result code for a normal exit. A successful delete sets 9999 instead, so the caller can
        // tell the two apart.
        setResult(7777, intent)
        finish()
    }

    fun onDeleteAction() {
        val dialog = TipsDialog(context, object : TipsDialog.OnClick {
            override fun click(v: View?) {
                // Only the confirm button starts the delete; a click on any other view does
                // nothing here.
                if (v!!.getId() == R.id.tv_confirm) {
                    onDeleteTieAction()
                }
            }
        })
        dialog.show()
        dialog.setTips("确定要删除该条帖子吗？")
    }

    private fun onLoadTieDetailsAction() {
        val params: MutableMap<String, String> = HashMap()

        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["id"] = getTieId().toString()

        onRequestAction(HttpUrls.TIE_DETAILS_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                // The body's "data" field is read as a JSON string and mapped to TieResp; a
                // missing field makes getString throw.
                val jsonObject = JSONObject(response)
                val json = jsonObject.getString("data")
                tieDetails = Gson().fromJson(json, TieResp::class.java)
                // On a null result the toast is shown and the fragments keep their old content,
                // but tieDetails is now null, so back just finishes.
                if (tieDetails == null) {
                    showToast("帖子详情有误")
                    return
                }

                // The delete icon appears only when is_self is 1, so only the post's own author
                // can reach onDeleteAction.
                if (tieDetails!!.is_self == 1) {
                    setRightImagViewDrawable(R.mipmap.pic_delete_gray)
                } else {
                    hideRightImagView()
                }

                // Type 1 is shown in the image fragment. Any other value uses the video fragment
                // and hides the toolbar.
                if (tieDetails!!.invitation_type == 1) {
                    if (mImgDetailsFragment == null) {
                        mImgDetailsFragment = TieDetailsImageFragment(tieDetails!!)
                        addContainerFragement(R.id.content_container, mImgDetailsFragment!!)
                    } else {
                        showContainerFragement(mImgDetailsFragment!!)
                        mImgDetailsFragment!!.onRefreshDetails(tieDetails!!)
                    }
                } else {
                    hideToolbar()
                    if (mVideoDetailsFragment == null) {
                        mVideoDetailsFragment = TieDetailsVideoFragment(tieDetails!!)
                        addContainerFragement(R.id.content_container, mVideoDetailsFragment!!)
                    } else {
                        showContainerFragement(mVideoDetailsFragment!!)
                        mVideoDetailsFragment!!.onRefreshDetails(tieDetails!!)
                    }
                }
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            // Errors are not handled here; the spinner is still hidden by onRequestFinish.
            override fun onRequestError(response: String?) {
            }
        })
    }

    private fun onDeleteTieAction() {
        showLoading("")

        val params: MutableMap<String, String> = HashMap()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["id"] = getTieId().toString()

        onRequestAction(HttpUrls.TIE_DELETE_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)
                val bundle = Bundle()
                // Only the id is returned, under result code 9999, so the caller can drop the
                // post.
                bundle.putInt("tieId", getTieId())
                intent.putExtras(bundle)

                setResult(9999, intent)
                // The result is already set, so closing one second later keeps the toast on a
                // visible screen.
                Handler().postDelayed({
                    finish()
                }, 1000)
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String?) {
            }
        })
    }

    /**
     * type selects the action (see the when below). reply_uid is sent only for types 2 and 4, the
     * two like actions.
     */
    fun onFollowAction(type: Int, targetId: Int, replyUid: Int) {
        showLoading("")
        val params: MutableMap<String, String> = HashMap()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["type"] = type.toString()
        params["target_id"] = targetId.toString()
        if (type == 2 || type == 4) {
            params["reply_uid"] = replyUid.toString()
        }

        onRequestAction(HttpUrls.FOLLOW_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)
                // Type 2 likes the post and type 4 a comment; every other type follows the author.
                when (type) {
                    2 -> {
                        //点赞文章
                        var fabulousNum = tieDetails!!.invitation_fabulous_num
                        // The new state is read from the message text, not the response body. With
                        // a count of 5, a message containing 取消点赞 sets status 0 and count 4; any
                        // other message sets status 1 and count 6.
                        if (msg!!.contains("取消点赞")) {
                            tieDetails!!.invitation_fabulous_status = 0
                            tieDetails!!.invitation_fabulous_num = fabulousNum - 1
                        } else {
                            tieDetails!!.invitation_fabulous_status = 1
                            tieDetails!!.invitation_fabulous_num = fabulousNum + 1
                        }
                        // Both references are checked because either fragment may exist, depending
                        // on the post types loaded so far.
                        if (mImgDetailsFragment != null) {
                            mImgDetailsFragment!!.onRefreshFabulousStatus(tieDetails!!)
                        }
                        if (mVideoDetailsFragment != null) {
                            mVideoDetailsFragment!!.onRefreshFabulousStatus(tieDetails!!)
                        }
                    }
                    4 -> {
                        //点赞评论: the details are reloaded with the comments' like state.
                        onLoadTieDetailsAction()
                    }
                    else -> {
                        //关注用户
                        if (msg!!.contains("取消关注")) {
                            // member_follow_status is pushed to the fragments through
                            // onRefreshCollectionStatus.
                            tieDetails!!.member_follow_status = 0
                        } else {
                            tieDetails!!.member_follow_status = 1
                        }
                        if (mImgDetailsFragment != null) {
                            mImgDetailsFragment!!.onRefreshCollectionStatus(tieDetails!!)
                        }
                        if (mVideoDetailsFragment != null) {
                            mVideoDetailsFragment!!.onRefreshCollectionStatus(tieDetails!!)
                        }
                    }
                }
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String?) {
            }
        })
    }

    /**
     * All ids are sent unchanged; on success the whole post is reloaded, so the new comment comes
     * from the server.
     */
    fun onAddCommentAction(pId: Int, replyUid: Int, xtPid: Int, returnId: Int, content: String) {
        showLoading("")
        val params: MutableMap<String, String> = HashMap()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["pid"] = pId.toString()
        params["reply_uid"] = replyUid.toString()
        params["xt_pid"] = xtPid.toString()
        params["return_id"] = returnId.toString()
        params["content"] = content

        onRequestAction(HttpUrls.TIE_COMMENT_ADD_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)
                onLoadTieDetailsAction()
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String?) {
            }
        })
    }

    fun onDeleteCommentAction(commentId: Int, adapter: CommentAdapter, position: Int) {
        showLoading("")
        val params: MutableMap<String, String> = HashMap()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["comment_id"] = commentId.toString()

        onRequestAction(HttpUrls.TIE_COMMENT_DEL_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)
                // The row is removed at once from the caller's adapter. The reload that follows
                // then refreshes counts and the rest of the details.
                adapter.removeItem(position)
                onLoadTieDetailsAction()
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String?) {
            }
        })
    }

    /**
     * A back key-down is consumed and routed to onTieBackAction, so the result is set on both exit
     * paths. Key-up and other keys go to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                onTieBackAction()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels outstanding requests so their callbacks do not touch a destroyed activity.
        onCancelRequest()
    }
}
