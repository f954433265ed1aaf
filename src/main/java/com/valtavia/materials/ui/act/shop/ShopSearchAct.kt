/*
 * Runs a shop search screen with a keyword box, a row of past searches and a row of hot terms
 * fetched from the server. Searching from the keyboard, tapping a history chip and tapping a
 * hot-term chip all open ShopSearchListAct with a "keywords" extra under request code 9999, and
 * all record the term with SearchRecordHelper under SHOP_SEARCH_RECORD. When that screen returns
 * with code 9999, the history chips are rebuilt from the stored records. Pull-to-refresh requests
 * the hot terms again, while load-more fetches nothing and just ends the gesture.
 */
package com.valtavia.materials.ui.act.shop

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.weight.font.MediumEditView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.app.Apps
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.config.Configs
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.BrandResp
import com.valtavia.materials.utils.helper.SearchRecordHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import org.json.JSONObject
import java.util.Collections
import java.util.HashMap

class ShopSearchAct : ProAct() {

    override fun init() {
        // Top padding adds the status bar height to 10dp so the custom title bar is drawn below
        // the status bar once the toolbar is hidden.
        findViewById<LinearLayout>(R.id.titleBar).setPadding(0, statusBarHeight + Apps.dp2px(10f), 0, Apps.dp2px(10f))
        hideToolbar()
        initRefreshLayout()
        initSearchListener()
    }

    override fun initListener() {
        findViewById<ImageView?>(R.id.img_back).setOnClickListener { finish() }
        findViewById<MediumTextView?>(R.id.text_clear).setOnClickListener {
            // After the records are cleared, setRecordList rebuilds the history row with no chips.
            SearchRecordHelper.getInstance().clearSearchRecords(Configs.BaseKey.SHOP_SEARCH_RECORD)
            setRecordList()
        }
    }

    override fun initData() {
        setRecordList()
        // History comes from local storage and shows at once; the hot terms appear only when the
        // network callback runs.
        onLoadShopDataAction()
    }

    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            onLoadShopDataAction()
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            // Load-more has nothing to fetch here, so the footer is closed as soon as it opens.
            findViewById<SmartRefreshLayout?>(R.id.smartRefreshLayout).finishLoadMore()
        }
    }

    private fun initSearchListener() {
        // The cursor stays hidden until the box is tapped, and afterTextChanged hides it again
        // whenever the trimmed text becomes empty.
        findViewById<MediumEditView>(R.id.text_search_words).isCursorVisible = false
        findViewById<MediumEditView>(R.id.text_search_words).setOnClickListener {
            findViewById<MediumEditView>(R.id.text_search_words).isCursorVisible = true
        }
        findViewById<MediumEditView>(R.id.text_search_words).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Because keywords is trimmed, text made only of spaces counts as empty, so the
                // search icon shows again.
                if (keywords.isEmpty()) {
                    findViewById<MediumEditView>(R.id.text_search_words).isCursorVisible = false
                    findViewById<ImageView>(R.id.img_search).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.img_search).visibility = View.GONE
                }
            }
        })
        findViewById<MediumEditView>(R.id.text_search_words).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(tv: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Returning true marks Done as handled, so the editor's default handling for that
                // action does not run.
                return if (actionId == EditorInfo.IME_ACTION_DONE) {
                    true
                } else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val keywords = this@ShopSearchAct.keywords
                    // With an empty query nothing is opened or recorded, yet the Search action is
                    // still reported as handled.
                    if (keywords.isNotEmpty()) {
                        val bundle = Bundle()
                        bundle.putString("keywords", keywords)
                        onIntentForResult(ShopSearchListAct::class.java, bundle, 9999)
                        onHideSoftInput(tv)
                        SearchRecordHelper.getInstance().addSearchRecord(Configs.BaseKey.SHOP_SEARCH_RECORD, keywords)
                    }
                    true
                } else {
                    false
                }
            }
        })
    }

    /**
     * Read from the edit box each time it is accessed, so it always matches the current text,
     * minus leading and trailing spaces.
     */
    val keywords: String
        get() {
            return findViewById<MediumEditView>(R.id.text_search_words).text.toString().trim()
        }

    fun setRecordList() {
        // The list is reversed in place before display, so chips appear in the opposite of the
        // helper's stored order.
        var resordList = SearchRecordHelper.getInstance().getResordList(Configs.BaseKey.SHOP_SEARCH_RECORD)
        Collections.reverse(resordList)
        findViewById<FlexboxLayout>(R.id.record_flexbox).removeAllViews()
        // At most 10 chips are shown: with 13 records only indices 0..9 of the reversed list
        // appear, while exactly 10 records go through the else branch and all show.
        if (resordList.size > 10) {
            for (i in 0..9) {
                val record = resordList[i]
                val view = LayoutInflater.from(context).inflate(R.layout.item_search_record, null)
                view.findViewById<TextView>(R.id.text_title).text = record
                findViewById<FlexboxLayout>(R.id.record_flexbox).addView(view)
                view.setOnClickListener {
                    // Tapping a chip records the term again before opening the result list, in the
                    // same way as a typed search.
                    SearchRecordHelper.getInstance().addSearchRecord(Configs.BaseKey.SHOP_SEARCH_RECORD, record)
                    val bundle = Bundle()
                    bundle.putString("keywords", record)
                    onIntentForResult(ShopSearchListAct::class.java, bundle, 9999)
                }
            }
        } else {
            for (record in resordList) {
                val view = LayoutInflater.from(context).inflate(R.layout.item_search_record, null)
                view.findViewById<TextView>(R.id.text_title).text = record
                findViewById<FlexboxLayout>(R.id.record_flexbox).addView(view)
                view.setOnClickListener {
                    SearchRecordHelper.getInstance().addSearchRecord(Configs.BaseKey.SHOP_SEARCH_RECORD, record)
                    val bundle = Bundle()
                    bundle.putString("keywords", record)
                    onIntentForResult(ShopSearchListAct::class.java, bundle, 9999)
                }
            }
        }
    }

    /**
     * Posts type "1" to the hot-search URL, parses the "data" array into BrandResp items and turns
     * each title into a chip in the hot row.
     */
    private fun onLoadShopDataAction() {
        showLoading("")
        val map = HashMap<String, String>()

        map["type"] = "1"

        onRequestAction(HttpUrls.SEARCH_HOT_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val jsonObject = JSONObject(response)
                // A null result from Gson becomes an empty list, so the hot row is cleared and
                // left empty.
                val list = Gson().fromJson<List<BrandResp>?>(jsonObject.getString("data"), object : TypeToken<List<BrandResp>>() {}.type) ?: arrayListOf()
                // Old hot chips are removed only on success, so a failed request leaves the
                // previous ones in place.
                findViewById<FlexboxLayout>(R.id.hot_flexbox).removeAllViews()
                for (resp in list) {
                    val view = LayoutInflater.from(context).inflate(R.layout.item_search_record, null)
                    view.findViewById<TextView>(R.id.text_title).text = resp.title
                    findViewById<FlexboxLayout>(R.id.hot_flexbox).addView(view)
                    view.setOnClickListener {
                        val bundle = Bundle()
                        bundle.putString("keywords", resp.title)
                        onIntentForResult(ShopSearchListAct::class.java, bundle, 9999)
                        SearchRecordHelper.getInstance().addSearchRecord(Configs.BaseKey.SHOP_SEARCH_RECORD, resp.title)
                    }
                }
            }

            // Errors do nothing here; hiding the loader and ending the refresh happen in
            // onRequestFinish.
            override fun onRequestError(msg: String) {}
            override fun onRequestFinish() {
                hideLoading()
                findViewById<SmartRefreshLayout?>(R.id.smartRefreshLayout).finishRefresh()
                // After every hot-term request the footer is marked as having no more data,
                // matching the load-more handler, which never loads anything.
                findViewById<SmartRefreshLayout?>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the result list: the search history may have changed
        if (requestCode == 9999) {
            setRecordList()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_shop_search
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
