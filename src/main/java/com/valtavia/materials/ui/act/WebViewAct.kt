/*
 * Shows either a web page or an HTML fragment passed in the "content" extra, titled by the "title"
 * extra. Content starting with "http:" or "https:" is configured by setWebViewSetting and loaded
 * as a URL. Anything else, including an empty string, is prefixed with a script that sets images
 * to full width and auto height, then loaded as data. Going back can open the login screen
 * depending on "backType", and onDestroy detaches and destroys the WebView.
 */
package com.valtavia.materials.ui.act

import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.valtavia.library.base.BaseActivity
import com.valtavia.library.utils.log.HHLog
import com.valtavia.materials.R
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.ui.act.user.UserLoginAct

/**
 * Describe: WebView页面
 */
class WebViewAct : ProAct() {
    override fun getLayoutId(): Int {
        return R.layout.act_webview
    }

    override fun initListener() {

    }

    override fun init() {
        setTitle(getShowTitle())
    }

    /**
     * 返回
     */
    override fun onBackAction() {
        super.onBackAction()
        HHLog.w("打开了几个Activity：" + BaseActivity.mActivitys.size)
        HHLog.w("返回了：" + getBackType())
        //只剩当前页面并且返回类型为1时跳转登录页
        if (BaseActivity.mActivitys.size <= 1 && getBackType() == 1) {
            onIntent(UserLoginAct::class.java)
        }
    }


    override fun initData() {
        val content = getContent()

        if (content.startsWith("http:") || content.startsWith("https:")) {
            setWebViewSetting(content)
        } else {
            val head = "<script type='text/javascript'> window.onload = function(){var \$img = document.getElementsByTagName('img');for(var p in  \$img){\$img[p].style.width = '100%'; \$img[p].style.height ='auto'}}</script>"
            // Relative links and images in the fragment resolve against the fixed base URL.
            findViewById<WebView>(R.id.webView).loadDataWithBaseURL("http://webhost.net", head + content, "text/html", "UTF-8", null)
        }
    }

    private fun getShowTitle(): String {
        val intent = this.intent
        val bundle = intent!!.extras
        // Empty string when there are no extras or no "title" key.
        return if (bundle == null) {
            ""
        } else bundle.getString("title", "")
    }

    private fun getContent(): String {
        val intent = this.intent
        val bundle = intent!!.extras
        return if (bundle == null) {
            ""
        } else bundle.getString("content", "")
    }

    /**
     * 1  返回到登录页面
     * 0  正常返回
     */
    private fun getBackType(): Int {
        val intent = this.intent
        val bundle = intent!!.extras
        // Defaults to 0, normal back, when the key is absent.
        return bundle!!.getInt("backType", 0)
    }

    /**
     * The cache is bypassed so each load fetches fresh content, and wide viewport with overview
     * mode fits the page to the screen width.
     */
    private fun setWebViewSetting(url: String) {

        findViewById<WebView>(R.id.webView).requestFocus()

        findViewById<WebView>(R.id.webView).getSettings().setSupportZoom(false)
        findViewById<WebView>(R.id.webView).getSettings().setBuiltInZoomControls(false)
        findViewById<WebView>(R.id.webView).getSettings().setJavaScriptEnabled(true)
        findViewById<WebView>(R.id.webView).getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE)
        findViewById<WebView>(R.id.webView).getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING)
        findViewById<WebView>(R.id.webView).getSettings().setUseWideViewPort(true)
        findViewById<WebView>(R.id.webView).getSettings().setLoadWithOverviewMode(true)

        findViewById<WebView>(R.id.webView).webChromeClient = HelloWebChromeClient()
        findViewById<WebView>(R.id.webView).webViewClient = HelloWebViewClient()
        findViewById<WebView>(R.id.webView).loadUrl(url)
    }


    override fun onDestroy() {
        // Teardown order: clear the cache, detach from the parent, stop loading, clear state, and
        // destroy last, before super.onDestroy.
        if (findViewById<WebView>(R.id.webView) != null) {
            // Kept here: once removed from its parent, the view is no longer found by its id.
            val webView = findViewById<WebView>(R.id.webView)
            webView.clearCache(true)
            val parent = webView.getParent()
            if (parent != null) {
                (parent as ViewGroup).removeView(webView)
            }
            webView.stopLoading()
            webView.getSettings().setJavaScriptEnabled(false)
            webView.clearHistory()
            webView.clearView()
            webView.removeAllViews()
            webView.destroy()
        }
        super.onDestroy()
    }

    private class HelloWebViewClient : WebViewClient() {
        /**
         * Loads every link in this same WebView; returning true tells the WebView the app handled
         * the URL, so it is not passed to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }

    private class HelloWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }
    }

}
