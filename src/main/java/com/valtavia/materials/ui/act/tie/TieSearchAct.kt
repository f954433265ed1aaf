/*
 * Provides a search screen in which typed keywords, saved search records and hot words from the
 * server all open TieListAct with a "keywords" extra under request code 9999. initData first draws
 * the stored records and then requests the hot words. Pull-to-refresh re-runs that same hot-word
 * request. Each search path stores its keyword through SearchRecordHelper under TIE_SEARCH_RECORD,
 * and a return carrying code 9999 rebuilds the record list so the new entry appears.
 */
package com.valtavia.materials.ui.act.tie

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.weight.font.MediumEditView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.config.Configs
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.BrandResp
import com.valtavia.materials.utils.helper.SearchRecordHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.json.JSONObject

/**
 * 搜索
 */
class TieSearchAct : ProAct() {

    override fun getLayoutId(): Int {
        return R.layout.act_shop_search
    }

    override fun init() {
        hideToolbar()

        initRefreshLayout()

        initSearchListener()
    }


    override fun initListener() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }

        // 清空记录
        findViewById<MediumTextView>(R.id.text_clear).setOnClickListener {
            // Clearing the stored records does not touch the views, so setRecordList rebuilds the
            // flexbox from the now-empty list.
            SearchRecordHelper.getInstance().clearSearchRecords(Configs.BaseKey.TIE_SEARCH_RECORD)
            setRecordList()
        }
    }

    /**
     * 设置刷新加载监听
     */
    private fun initRefreshLayout() {
        // Refresh reloads only the hot words, and load-more just ends its own animation without
        // fetching anything. After each request, onRequestFinish also marks load-more as having no
        // further data.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            onLoadShopDataAction()
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
        }
    }


    /**
     * 搜索框监听
     */
    private fun initSearchListener() {
        // The cursor stays hidden until the field is tapped, and afterTextChanged hides it again
        // once the trimmed text is empty.
        findViewById<MediumEditView>(R.id.text_search_words).isCursorVisible = false

        findViewById<MediumEditView>(R.id.text_search_words).setOnClickListener {
            findViewById<MediumEditView>(R.id.text_search_words).isCursorVisible = true
        }

        // 输入内容变化
        findViewById<MediumEditView>(R.id.text_search_words).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // getKeywords trims, so input made only of whitespace counts as empty and brings
                // the search icon back.
                if (getKeywords().isEmpty()) {
                    findViewById<MediumEditView>(R.id.text_search_words).isCursorVisible = false
                    findViewById<ImageView>(R.id.img_search).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.img_search).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        })

        // 搜索键监听
        findViewById<MediumEditView>(R.id.text_search_words).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView, i: Int, event: KeyEvent?): Boolean {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    return true;//直接返回,不往下执行(不隐藏软键盘)
                } else //如果是搜索键
                {
                    if (i == EditorInfo.IME_ACTION_SEARCH) {
                        var keywords = getKeywords()
                        // Empty or whitespace-only keywords are still consumed by returning true,
                        // but nothing is launched or recorded.
                        if (keywords.isNotEmpty()) {
                            val bundle = Bundle()
                            bundle.putString("keywords", keywords)
                            onIntentForResult(TieListAct::class.java, bundle, 9999)
                            onHideSoftInput(view)

                            // The keyword is stored after the launch, and the on-screen list only
                            // picks it up when onActivityResult sees 9999.
                            SearchRecordHelper.getInstance().addSearchRecord(Configs.BaseKey.TIE_SEARCH_RECORD, keywords)
                        }
                        return true
                    }
                }
                return false
            }
        })
    }


    /**
     * 获取输入框的文字
     */
    fun getKeywords(): String {
        val keywords = findViewById<MediumEditView>(R.id.text_search_words).text.toString()
        return keywords.trim()
    }

    fun setRecordList() {
        // 设置搜索记录
        val searchRecordList: MutableList<String> = SearchRecordHelper.getInstance().getResordList(Configs.BaseKey.TIE_SEARCH_RECORD)
        // Reverses the stored order, so display runs from the end of the stored list backwards.
        searchRecordList.reverse()
        findViewById<FlexboxLayout>(R.id.record_flexbox).removeAllViews()
        // Caps the display at 10. With 14 stored records, indices 0..9 of the reversed list are
        // shown, which are the last 10 stored; with 10 or fewer records, all of them are shown.
        if (searchRecordList.size > 10) {
            for (i in 0..9) {
                val record = searchRecordList[i]
                // The view is inflated without a parent, so its layout params are assigned by the
                // flexbox when addView runs.
                val inflate = LayoutInflater.from(context).inflate(R.layout.item_search_record, null)
                val textTitle = inflate.findViewById<TextView>(R.id.text_title)
                textTitle.text = record
                findViewById<FlexboxLayout>(R.id.record_flexbox).addView(inflate)
                // Tapping a record adds it again through the helper and launches with the same
                // code 9999, so the list is redrawn on return.
                inflate.setOnClickListener {
                    SearchRecordHelper.getInstance().addSearchRecord(Configs.BaseKey.TIE_SEARCH_RECORD, record)
                    val bundle = Bundle()
                    bundle.putString("keywords", record)
                    onIntentForResult(TieListAct::class.java, bundle, 9999)
                }
            }
        } else {
            for (record in searchRecordList) {
                val inflate = LayoutInflater.from(context).inflate(R.layout.item_search_record, null)
                val textTitle = inflate.findViewById<TextView>(R.id.text_title)
                textTitle.text = record
                findViewById<FlexboxLayout>(R.id.record_flexbox).addView(inflate)
                inflate.setOnClickListener {
                    SearchRecordHelper.getInstance().addSearchRecord(Configs.BaseKey.TIE_SEARCH_RECORD, record)
                    val bundle = Bundle()
                    bundle.putString("keywords", record)
                    onIntentForResult(TieListAct::class.java, bundle, 9999)
                }
            }
        }
    }


    override fun initData() {
        setRecordList()
        onLoadShopDataAction()
    }

    /**
     * 加载热门搜索词
     */
    private fun onLoadShopDataAction() {
        // The loading dialog shown here is hidden only in onRequestFinish.
        showLoading("")
        val jsonMap = HashMap<String, String>()
        jsonMap["type"] = "2"
        onRequestAction(HttpUrls.SEARCH_HOT_URL, HttpUrls.getRequestBody(jsonMap), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val jsonObject = JSONObject(response)
                // getString throws a JSONException if "data" is absent, in which case no hot words
                // are drawn.
                val dataStr = jsonObject.getString("data")
                var hotList: MutableList<BrandResp>? = Gson().fromJson(dataStr, object : TypeToken<MutableList<BrandResp>?>() {}.type)
                // Gson yields null for a JSON null, and the empty list then just leaves the hot
                // flexbox cleared.
                if (hotList == null) hotList = mutableListOf()

                // 设置热门搜索词
                findViewById<FlexboxLayout>(R.id.hot_flexbox).removeAllViews()
                for (record in hotList) {
                    val inflate = LayoutInflater.from(context).inflate(R.layout.item_search_record, null)
                    val textTitle = inflate.findViewById<TextView>(R.id.text_title)
                    textTitle.text = record.title
                    findViewById<FlexboxLayout>(R.id.hot_flexbox).addView(inflate)
                    inflate.setOnClickListener {
                        // The hot word's title serves as both the stored record and the "keywords"
                        // extra.
                        SearchRecordHelper.getInstance().addSearchRecord(Configs.BaseKey.TIE_SEARCH_RECORD, record.title)
                        val bundle = Bundle()
                        bundle.putString("keywords", record.title)
                        onIntentForResult(TieListAct::class.java, bundle, 9999)
                    }
                }
            }

            // Ends the loading dialog and both refresh indicators in one place. This leaves
            // load-more in its no-more-data state after every request.
            override fun onRequestFinish() {
                hideLoading()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
            }

            override fun onRequestError(response: String) {
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 刷新
        if (requestCode == 9999) {
            setRecordList()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Called after super.onDestroy so that any request started by onRequestAction is cancelled
        // once the screen is gone.
        onCancelRequest()
    }

}
