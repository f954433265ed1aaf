/*
 * Shows a user's profit record: three totals from the server and a list of entries, filtered by a
 * type and date range picked in a screening dialog. initView builds the RecyclerView and
 * RecordAdapter, and initData shows loading before calling loadRecordAction. The dialog callback
 * stores the filter fields and then calls initData, while onRefreshAction reloads without showing
 * loading. The response's data object goes to setRecordInfo, which fills the totals, maps each
 * entry to the keys RecordAdapter reads, and switches between the list and the empty view.
 * onRequestFinish hides loading and calls finishRefreshAction on the hosting UserProfitAct.
 */
package com.valtavia.materials.ui.fragment.user

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.ui.act.user.UserProfitAct
import com.valtavia.materials.utils.dialog.UserProfitScreeningDialog

import org.json.JSONObject

class UserProfitRecordFragment : ProFragment() {

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_user_profit_record
    }

    override fun initView() {
        initRecyclerView()
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    /**
     * Filter values read by loadRecordAction, where an empty string means the parameter is left
     * out. They keep their last value between requests.
     */
    var mType = ""
    var mStartDate = ""
    var mEndDate = ""
    /**
     * Created on the first tap and reused afterwards, so the listener is attached only once and
     * the same dialog instance is shown each time.
     */
    var mScreeningDialog: UserProfitScreeningDialog? = null
    override fun initListener() {
        requireView().findViewById<MediumTextView>(R.id.text_screen).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                if (mScreeningDialog == null) {
                    mScreeningDialog = UserProfitScreeningDialog(context)
                    mScreeningDialog!!.setOnClickListener(object : UserProfitScreeningDialog.OnClick{
                        override fun click(obj: JSONObject) {
                            // Only keys present in the dialog's result replace the stored filters,
                            // so a missing key keeps the previous value.
                            if (obj.has("type")) {
                                mType = obj.optString("type")
                            }
                            if (obj.has("startDate")) {
                                mStartDate = obj.optString("startDate")
                            }
                            if (obj.has("endDate")) {
                                mEndDate = obj.optString("endDate")
                            }
                            initData()
                        }
                    })
                    mScreeningDialog!!.show()
                } else {
                    mScreeningDialog!!.show()
                }
            }
        })
    }

    override fun initData() {
        showLoading("")
        loadRecordAction()
    }

    /**
     * Unlike initData this does not call showLoading, but onRequestFinish still calls hideLoading
     * and finishRefreshAction on the host.
     */
    fun onRefreshAction() {
        loadRecordAction()
    }

    private var mRecordAdapter : RecordAdapter? = null
    /**
     * Uses requireView, so it must run after the fragment's view exists; initView calls it.
     */
    private fun initRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setHasFixedSize(true)
        // The list takes no part in nested scrolling with its parent.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        recyclerView.layoutManager = LinearLayoutManager(context)
        mRecordAdapter =
            RecordAdapter(
                recyclerView
            )
        recyclerView.adapter = mRecordAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Receives clicks on the itemLayout child registered in
        // RecordAdapter.setItemChildListener, with the row's adapter position.
        mRecordAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(group: ViewGroup, view: View, position: Int) {
                val data = mRecordAdapter!!.getItem(position)
                when (view.id) {

                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun setRecordInfo(obj: JSONObject) {
        // Totals are shown as the server's strings without formatting, and optString gives an
        // empty string when a key is missing.
        requireView().findViewById<TextView>(R.id.text_profit_total).text = obj.optString("total_price")// 收益总金额
        requireView().findViewById<TextView>(R.id.text_unreceived).text = obj.optString("wdz_price")// 未到账的金额
        requireView().findViewById<TextView>(R.id.text_undrawn).text = obj.optString("balance")// 未提现的金额

        val recordArr = obj.optJSONArray("list")
        val list = ArrayList<JSONObject>()
        for (i in 0 until recordArr.length()) {
            val itemObj = recordArr.optJSONObject(i)
            // Renames server fields to the keys fillData reads, for example head_icon_url becomes
            // headerUrl and fanli_price becomes price.
            val item = JSONObject()
            item.put("headerUrl",itemObj.optString("head_icon_url"))
            item.put("nickName",itemObj.optString("username"))
            item.put("createTime",itemObj.optString("create_date"))
            item.put("content",itemObj.optString("description"))
            item.put("price",itemObj.optString("fanli_price"))
            list.add(item)
        }
        // When the list is empty only the visibility changes, so the adapter keeps its previous
        // rows while the list is hidden.
        if (list.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            requireView().findViewById<MediumTextView>(R.id.text_no_date).visibility = View.GONE
            mRecordAdapter!!.setData(list)
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            requireView().findViewById<MediumTextView>(R.id.text_no_date).visibility = View.VISIBLE

        }
    }

    private fun loadRecordAction() {
        val maps = HashMap<String,String>()
        // uid and token are always sent, and filters only when non-empty. If only a type is
        // chosen, the body carries uid, token and type, with no start_time or end_time.
        maps["uid"] = uId.toString()
        maps["token"] = token
        if (mType.isNotEmpty()) {
            maps["type"] = mType
        }
        if (mStartDate.isNotEmpty()) {
            maps["start_time"] = mStartDate
        }
        if (mEndDate.isNotEmpty()) {
            maps["end_time"] = mEndDate
        }
        onRequestAction(HttpUrls.USER_PROFIT_RECORD_LIST_URL,  HttpUrls.getRequestBody(maps),object : IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                val responseObj = JSONObject(response)
                // getJSONObject throws JSONException if the response has no data object.
                val data = responseObj.getJSONObject("data")
                setRecordInfo(data)
            }

            // The cast requires the fragment to be hosted by UserProfitAct; any other host throws
            // ClassCastException here.
            override fun onRequestFinish() {
                hideLoading()
                //刷新完成
                (context as UserProfitAct).finishRefreshAction()
            }
            override fun onRequestError(response: String) {}
        })
    }

    /**
     * Binds the JSONObject rows built in setRecordInfo to the item layout.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    class RecordAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(
        recyclerView, R.layout.fragment_user_profit_record_item
    ){
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            // Registering itemLayout is what makes row clicks reach the listener set in
            // initRecyclerView.
            helper.setItemChildClickListener(
                R.id.itemLayout
            )
        }

        @SuppressLint("SetTextI18n", "ResourceType")
        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
            // 用户头像
            val userImage = helper.getImageView(R.id.image_header)
            val imageUrl = model.optString("headerUrl")
            // An empty URL falls back to the default header drawable instead of calling the image
            // loader.
            if (imageUrl.isNotEmpty()) {
                ImageUtil.getInstance().loadImage(mContext,userImage,imageUrl)
            } else {
                userImage.setImageResource(R.mipmap.pic_member_header_defult)
            }
            helper.setText(R.id.text_user_name,model.optString("nickName"))
            helper.setText(R.id.text_create_time,model.optString("createTime"))
            val content = model.optString("content")
            // INVISIBLE rather than GONE keeps the space, so rows without a description keep the
            // same height.
            if (content.isNotEmpty()) {
                helper.setVisibility(R.id.text_introduce,View.VISIBLE)
                helper.setText(R.id.text_introduce,model.optString("content"))
            } else {
                helper.setVisibility(R.id.text_introduce,View.INVISIBLE)
            }
            // Prefixes a plus sign, so a price of 12.50 shows as +12.50.
            helper.setText(R.id.text_profit,"+"+model.optString("price"))
            val itemLayout = helper.getView(R.id.itemLayout) as RelativeLayout
            // Position is zero-based. Position 0 gives (0+1)%2 = 1 and gets #F6F6F6, and position
            // 1 gives 2%2 = 0 and gets white, so the colors alternate starting with grey.
            if ((position+1) % 2 == 0) {
                //偶数项背景变色
                itemLayout.setBackgroundColor(Color.parseColor("#FFFFFF"))
            } else {
                itemLayout.setBackgroundColor(Color.parseColor("#F6F6F6"))
            }
        }
    }
}
