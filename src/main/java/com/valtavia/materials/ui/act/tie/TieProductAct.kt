/*
 * Shows a paged product list from the server, optionally filtered by a typed keyword, and returns
 * the row the user taps to the calling screen. initRecyclerView creates mProductList and mAdapter,
 * and every listener and the request callback dereference them with !!, so they must exist before
 * any load runs. Pull-to-refresh, the action button and the search field all reset mPage to 1 and
 * clear the list before calling onLoadProductListAction, because that method only appends.
 * Load-more just bumps mPage. A tapped row is put into the activity's intent under "selectProduct"
 * and the activity finishes with result code 9999.
 */
package com.valtavia.materials.ui.act.tie

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.log.HHLog
import com.valtavia.materials.R
import com.valtavia.materials.adapter.tie.TabProductAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.ProductResp
import kotlinx.android.synthetic.main.act_tie_product_list.*
import org.json.JSONObject

class TieProductAct:ProAct() {

    /**
     * One-based page number sent as "page". It is reset to 1 for a fresh list, raised by
     * load-more, and lowered again when a request fails so the same page can be retried.
     */
    var mPage = 1
    /**
     * Rows from all pages loaded since the last reset. The adapter is handed this same list on
     * each success.
     */
    var mProductList:ArrayList<ProductResp>? = null
    var mAdapter:TabProductAdapter? = null

    override fun init() {
        setTitle("选择商品")
        initRefreshLayout()
        initRecyclerView()
        initSearchListener()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_tie_product_list
    }

    override fun initListener() {
        // One button toggles two roles. While labelled "取消" it only clears the text, and
        // afterTextChanged then reloads the unfiltered list and sets the label back to "搜索".
        // Otherwise it starts a keyword search from page 1.
        text_action.setOnClickListener {
           if(text_action.text == "取消"){
               edit_search.setText("")
           }else{
               mPage = 1
               mProductList!!.clear()
               mAdapter!!.notifyDataSetChanged()
               onLoadProductListAction()
              text_action.text = "取消"
           }
        }
    }

    override fun initData() {
        onLoadProductListAction()
    }

    private fun initRefreshLayout(){
        smartRefreshLayout.setOnRefreshListener {
            mPage = 1
            // Clearing is required here because the success handler appends to the existing rows.
            mProductList!!.clear()
            mAdapter!!.notifyDataSetChanged()
            onLoadProductListAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // With page 2 shown, this requests page 3 and appends its rows below.
            mPage += 1
            onLoadProductListAction()
        }
    }

    private fun initRecyclerView(){
        mProductList = arrayListOf()
        product_empty.setBackgroundColor(Color.parseColor("#F2F3F5"))
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = TabProductAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object :BGAOnItemChildClickListener{
            override fun onItemChildClick(
                parent: ViewGroup?,
                childView: View?,
                position: Int
            ) {
                // The tapped row is put into the activity's intent through a Bundle. The caller
                // receives it with result code 9999 once the activity finishes.
                var item = mAdapter!!.data[position]
                var bundle = Bundle()
                bundle.putSerializable("selectProduct",item)
                intent.putExtras(bundle)
                setResult(9999,intent)
                finish()
            }
        })
    }

    private fun initSearchListener(){
        img_search_icon.visibility = View.VISIBLE
        // The cursor stays hidden until the field is tapped, and it is hidden again when the field
        // is emptied.
        edit_search.isCursorVisible = false
        edit_search.setOnClickListener {
            edit_search.isCursorVisible = true
        }
        edit_search.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // getSearchKeywords trims the text, so text made only of spaces also counts as
                // empty and reloads the unfiltered first page.
                if(getSearchKeywords().isEmpty()){
                    mProductList!!.clear()
                    mAdapter!!.notifyDataSetChanged()
                    mPage = 1
                    onLoadProductListAction()
                    edit_search.isCursorVisible = false
                    img_search_icon.visibility = View.VISIBLE
                    text_action.text = "搜索"
                }else{
                    img_search_icon.visibility = View.GONE
                }
            }
        })
        edit_search.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Returning true consumes the key. Done does nothing else, and Search with an
                // empty keyword is also consumed without loading.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    HHLog.w("onEditorAction: IME_ACTION_DONE")
                    return true
                }else if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    HHLog.w("开始搜索：${getSearchKeywords()}")
                    //搜索
                    if(getSearchKeywords().isNotEmpty()){
                        mProductList!!.clear()
                        mAdapter!!.notifyDataSetChanged()
                        mPage = 1
                        onLoadProductListAction()
                        text_action.text = "取消"
                    }
                    return true
                }
                return false
            }
        })
    }

    private fun getSearchKeywords():String{
        return edit_search.text.toString().trim()
    }

    private fun onLoadProductListAction() {
        // onRequestFinish hides this indicator again.
        showLoading("")
        var param = HashMap<String,String>()
        param["uid"] = getUId().toString()
        param["token"] = getToken()
        param["page"] = mPage.toString()

        var keywords = getSearchKeywords()
        // A blank keyword leaves the parameter out, so the server gets no filter.
        if(keywords.isNotEmpty()){
            param["keywords"] = keywords
        }
        onRequestAction(HttpUrls.SHOP_PRODUCT_LIST_URL,HttpUrls.getRequestBody(param),object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                var obj = JSONObject(response)
                var data = obj.getJSONObject("data")
                var product_list = data.getString("product_list")
                // "product_list" is read as a string and parsed by Gson as a JSON array. A null
                // result is replaced by an empty list below.
                var list:List<ProductResp>? = Gson().fromJson(product_list,object : TypeToken<List<ProductResp?>?>() {}.type)
                if(list == null){
                    list = ArrayList()
                }
                // An empty page stops further load-more. For example, an empty page 4 means the
                // list ends at page 3.
                if(list.size == 0){
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
                mProductList!!.addAll(list)
                mAdapter!!.setKeyWord(getSearchKeywords())
                mAdapter!!.setData(mProductList)

                // The empty view depends on the accumulated list, not on this page. An empty later
                // page keeps the earlier rows visible.
                if(mProductList!!.size == 0){
                    product_empty.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                }else{
                    product_empty.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }
            }

            override fun onRequestFinish() {
                hideLoading()
                // Both finish calls are made because this callback can't tell whether a refresh or
                // a load-more started the request.
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }

            override fun onRequestError(response: String) {
                // This undoes the load-more increment. A failed page 3 returns mPage to 2, so the
                // next load-more asks for 3 again.
                if (mPage > 1) mPage--
            }

        })
    }

}
