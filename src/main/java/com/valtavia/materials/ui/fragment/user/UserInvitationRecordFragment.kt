/*
 * Loads the invitation records for the base fragment's uid and token, remaps each returned row,
 * and shows them in a RecyclerView with an empty-state fallback. The list and its adapter must
 * exist before any response arrives, because setRecordList uses the adapter through !!. Every
 * load, whether first or triggered through onRefreshAction, ends in onRequestFinish, which hides
 * the loader and ends the refresh in the hosting activity.
 */
package com.valtavia.materials.ui.fragment.user

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.ui.act.user.UserProfitAct
import kotlinx.android.synthetic.main.fragment_user_invitation_record.*
import org.json.JSONObject

/**
 * 好友列表
 */
class UserInvitationRecordFragment : ProFragment() {

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_user_invitation_record
    }

    override fun initView() {
        initRecyclerView()
    }

    override fun initData() {
        // Only the first load shows the loading indicator. Reloads through onRefreshAction skip
        // it, and both paths hide it in onRequestFinish.
        showLoading("")
        loadRecordAction()
    }

    override fun initListener() {

    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    /**
     * 刷新
     */
    fun onRefreshAction() {
        loadRecordAction()
    }

    /**
     * Created in initRecyclerView. setRecordList and the click listener dereference it with !!, so
     * the view setup has to run before a response is handled.
     */
    private var mRecordAdapter: RecordAdapter? = null
    private fun initRecyclerView() {
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        recyclerView.layoutManager = LinearLayoutManager(context)
        mRecordAdapter = RecordAdapter(recyclerView)
        recyclerView.adapter = mRecordAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mRecordAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                val model = mRecordAdapter!!.getItem(position)
                childView!!.id
            }
        })
    }

    private fun setRecordList(recordList: MutableList<JSONObject>) {
        // The count label always shows the number of rows, including 0.
        text_count.text = "${recordList.size}"
        // With no rows the list is hidden and the empty-state text is shown. With rows, the
        // adapter receives the new list.
        if (recordList.isNotEmpty()) {
            recyclerView.visibility = View.VISIBLE
            text_no_date.visibility = View.GONE
            mRecordAdapter!!.setData(recordList)
        } else {
            recyclerView.visibility = View.GONE
            text_no_date.visibility = View.VISIBLE
        }
    }

    private fun loadRecordAction() {
        val mRequestParamMap = HashMap<String, String>()
        // The request body carries the uid and token held by the base fragment.
        mRequestParamMap["uid"] = uId.toString()
        mRequestParamMap["token"] = token
        onRequestAction(HttpUrls.USER_INVITATION_RECORD_LIST_URL, HttpUrls.getRequestBody(mRequestParamMap), object :
            IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                val respJson = JSONObject(response)
                val dataArray = respJson.optJSONArray("data")
                val dataList = ArrayList<JSONObject>()
                // Each server row is remapped to the keys headerUrl, nickName and createTime that
                // RecordAdapter.fillData reads.
                // A missing or null data field counts as no rows.
                for (i in 0 until (dataArray?.length() ?: 0)) {
                    // Inside the loop dataArray is non-null, because a null array gives zero
                    // iterations.
                    val element = dataArray.optJSONObject(i)
                    val item = JSONObject()
                    item.put("headerUrl", element.optString("head_icon_url"))
                    item.put("nickName", element.optString("username"))
                    item.put("createTime", element.optString("reg_time"))
                    dataList.add(item)
                }
                setRecordList(dataList)
            }

            override fun onRequestError(msg: String?) {

            }

            override fun onRequestFinish() {
                // The cast requires the hosting activity to be UserProfitAct. Any other host makes
                // it throw ClassCastException.
                hideLoading()
                (context as UserProfitAct).finishRefreshAction()
            }
        })
    }


    /**
     * Binds each remapped row to the item layout. It registers itemLayout as a clickable child so
     * taps reach the listener set in initRecyclerView.
     */
    class RecordAdapter(recyclerView: RecyclerView) :
        BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.fragment_user_invitation_record_item) {

        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
            val headerImage = helper.getImageView(R.id.image_head_url)
            // optString yields an empty string for a missing key, so rows without an avatar get
            // the default image.
            val headerUrl: String? = model.optString("headerUrl")
            if (headerUrl.isNullOrEmpty()) {
                headerImage.setImageResource(R.mipmap.pic_member_header_defult)
            } else {
                ImageUtil.getInstance().loadImage(mContext, headerImage, headerUrl)
            }
            helper.setText(R.id.text_name, model.optString("nickName"))
            // The registration time is shown as received, after a fixed label.
            helper.setText(R.id.text_create_time, "注册时间：${model.optString("createTime")}")

            val item = helper.getView(R.id.itemLayout) as LinearLayout
            // Rows alternate backgrounds. Position 0 gives (0+1)%2 = 1 and gets #F6F6F6, position
            // 1 gets #FFFFFF, and so on.
            if ((position + 1) % 2 == 0) {
                item.setBackgroundColor(Color.parseColor("#FFFFFF"))
            } else {
                item.setBackgroundColor(Color.parseColor("#F6F6F6"))
            }
        }
    }
}
