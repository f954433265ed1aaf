/*
 * Shows the user's paged list of browsing records and lets them delete one entry or clear them
 * all, each after a confirmation dialog. Becoming visible, pull-to-refresh and a successful
 * clear-all set mPage to 1 and call onLoadRecordListAction. Load-more raises mPage first. The list
 * callback then replaces or appends adapter data depending on mPage, and switches between the list
 * and the empty layout. onDeleteAction sends either foot_all or a single foot_id; on success it
 * either reloads page one or removes the child entry locally. mPage and mAdapter are the state
 * both request paths read and change.
 */
package com.valtavia.materials.ui.fragment.user

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.materials.R
import com.valtavia.materials.adapter.user.RecordAdapter
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.ProductResp
import com.valtavia.materials.http.resp.RecordResp
import com.valtavia.materials.ui.act.shop.ShopDetailsAct
import com.valtavia.materials.utils.dialog.TipsDialog
import com.scwang.smartrefresh.layout.api.RefreshLayout

import kotlinx.android.synthetic.main.fragment_user_collection.*

import org.json.JSONObject

/**
 * 足迹
 */
class UserRecordFragment : ProFragment() {

    /**
     * Page number sent with each list request. At 1 the response replaces the adapter data; above
     * 1 it is appended. onRequestError steps it back so a failed load-more asks for the same page
     * again.
     */
    var mPage = 1
    /**
     * Null until initView builds it, and later uses force-unwrap it, so they assume initView has
     * already run.
     */
    var mAdapter: RecordAdapter? = null

    override fun onVisibleToUser() {
        super.onVisibleToUser()
        // Each time the fragment becomes visible, the list starts again from page one instead of
        // keeping the pages loaded before.
        mPage = 1
        onLoadRecordListAction()
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_user_collection
    }

    override fun initView() {

        setToolBarVisible(true)
        setTitle("我的足迹")
        setRightTextView("清空")

        initRefreshView()

        recyclerView.layoutManager = LinearLayoutManager(context)

        mAdapter = RecordAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()


        mAdapter!!.setOnItemChildClickListener { parent, childView, position ->

        }

        mAdapter!!.setOnChildItemClickListener(object : RecordAdapter.IChildItemListener{
            override fun onDetailsClick(product: ProductResp) {
                val bundle = Bundle()
                // ShopDetailsAct receives the product id under the "pId" key.
                bundle.putInt("pId", product.id)
                onIntent(ShopDetailsAct::class.java, bundle)
            }

            // p is the row index in the adapter's data and c the index inside that row's son_list.
            // Both are passed on so onDeleteAction can remove the entry locally once the server
            // confirms.
            override fun onDeleteClick(p: Int, c: Int, product: ProductResp) {
                val dialog = TipsDialog(context, TipsDialog.OnClick {
                    // Only the confirm button starts the deletion; any other click in the dialog
                    // does nothing here.
                    if (it.id == R.id.tv_confirm) {
                        onDeleteAction(false, p, c, product.foot_id)
                    }
                })
                dialog.show()
                dialog.setTipsTitle("提示")
                dialog.setTips("确定要删除该记录吗？")
            }
        })

    }


    override fun initData() {

    }

    override fun initListener() {
        toolbarRightText.setOnClickListener {
            val dialog = TipsDialog(context, TipsDialog.OnClick {
                if (it.id == R.id.tv_confirm) {
                    // With isAll true, onDeleteAction sends foot_all and never reads the zero row,
                    // child and id arguments.
                    onDeleteAction(true, 0, 0, 0)
                }
            })
            dialog.show()
            dialog.setTipsTitle("提示")
            dialog.setTips("确定要清空所有足迹吗？")
        }

    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    /**
     * 初始化刷新视图
     */
    private fun initRefreshView() {
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setOnRefreshListener { refreshLayout: RefreshLayout ->
            mPage = 1
            onLoadRecordListAction()
        }
        smartRefreshLayout.setOnLoadMoreListener { refreshLayout: RefreshLayout ->
            mPage += 1
            onLoadRecordListAction()
        }
    }

    /**
     * 足迹列表
     */
    private fun onLoadRecordListAction() {
        showLoading("")
        val map: MutableMap<String, String> = HashMap()
        map["uid"] = uId.toString()
        map["token"] = token
        map["page"] = mPage.toString()

        onRequestAction(HttpUrls.SHOP_PRODUCT_RECORD_URL,
                HttpUrls.getRequestBody(map),
                object : IRequestCallback {
                    override fun onRequestFinish() {
                        hideLoading()
                        smartRefreshLayout.finishRefresh()
                        smartRefreshLayout.finishLoadMore()
                    }

                    override fun onRequestSuccess(msg: String?, response: String?) {
                        // The response must be a JSON object whose "data" field holds a JSON array
                        // of records; otherwise JSONObject or getString throws.
                        val data = JSONObject(response).getString("data")
                        val list: MutableList<RecordResp> = Gson().fromJson(data,
                                object : TypeToken<List<RecordResp?>?>() {}.type)
                                ?: ArrayList()
                        // An empty page marks the end of the data and stops further load-more; on
                        // page 1 it also clears the adapter through setData.
                        if (list.size == 0) {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData()
                        }
                        if (mPage == 1) {
                            mAdapter!!.setData(list)
                        } else {
                            mAdapter!!.addMoreData(list)
                        }

                        // Emptiness is judged on all accumulated adapter data, not on this page.
                        // For example, an empty page 3 after two full pages keeps the list
                        // visible.
                        if (mAdapter!!.data.size == 0) {
                            smartRefreshLayout.visibility = View.GONE
                            collection_empty_layout.visibility = View.VISIBLE
                            // Hides the toolbar's clear button when there are no records to clear.
                            hidRightView()
                        } else {
                            smartRefreshLayout.visibility = View.VISIBLE
                            collection_empty_layout.visibility = View.GONE
                        }

                    }

                    override fun onRequestError(errorStr: String?) {
                        // Page 1 stays at 1, while page 3 goes back to 2.
                        if (mPage > 1) mPage--
                    }

                })
    }

    /**
     * 删除足迹
     */
    fun onDeleteAction(isAll: Boolean, p: Int, c: Int, footId: Int) {
        showLoading("")
        val map: MutableMap<String, String> = HashMap()
        map["uid"] = uId.toString()
        map["token"] = token
        // Clear-all sends uid, token and foot_all=1. A single delete sends uid, token and foot_id
        // set to the footId argument.
        if (isAll) {
            map["foot_all"] = "1"
        } else {
            map["foot_id"] = footId.toString()
        }

        onRequestAction(HttpUrls.SHOP_PRODUCT_DEL_RECORD_URL,
                HttpUrls.getRequestBody(map),
                object : IRequestCallback {
                    override fun onRequestFinish() {
                        hideLoading()
                    }

                    override fun onRequestSuccess(msg: String?, response: String?) {
                        showToast(msg)
                        if (isAll) {
                            mPage = 1
                            // After clearing everything, page one is reloaded, so the empty layout
                            // comes from the server's response.
                            onLoadRecordListAction()
                        } else {
                            // Removes child c from row p's son_list and redraws only that row. The
                            // row itself stays in data even when its son_list becomes empty, so
                            // data.size does not change in this step.
                            mAdapter!!.data[p].son_list.removeAt(c)
                            mAdapter!!.notifyItemChanged(p)

                            if (mAdapter!!.data.size == 0) {
                                smartRefreshLayout.visibility = View.GONE
                                collection_empty_layout.visibility = View.VISIBLE
                            } else {
                                smartRefreshLayout.visibility = View.VISIBLE
                                collection_empty_layout.visibility = View.GONE
                            }
                        }
                    }

                    override fun onRequestError(errorStr: String?) {
                    }

                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Outstanding requests are cancelled each time the fragment is destroyed, after the base
        // class's own onDestroy.
        onCancelRequest()
    }

}
