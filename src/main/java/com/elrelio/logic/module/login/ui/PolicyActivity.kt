/*
 * Shows a web page whose URL is handed in through startSelf and kept on PolicyPresenter.
 * parseParam stores the URL. initView configures the WebView and posts a task that installs the
 * clients and loads the page, and the title bar follows the page title. onDestroy detaches and
 * tears down the WebView.
 */
package com.elrelio.logic.module.login.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.elneren.common.util.click
import com.elneren.common.util.getAppPackageName
import com.elneren.common.util.getAppVersionName
import com.elrelio.logic.R
import com.elrelio.logic.module.login.constracts.PolicyPresenter
import com.elrelio.logic.module.login.constracts.PolicyView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.utils.printErrorLog
import kotlinx.android.synthetic.main.activity_policy.*

class PolicyActivity : BaseMvpActivity<PolicyPresenter>(), PolicyView {

    companion object {
        fun startSelf(context: Context, url: String) {
            val intent = Intent(context, PolicyActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    override fun providePresenter() = PolicyPresenter(this)

    override fun parseParam() {
        super.parseParam()
        // A missing extra becomes an empty string, which is then what loadUrl receives.
        presenter?.url = intent?.getStringExtra("url") ?: ""
    }

    override fun loadData() {
    }

    override fun provideViewRes() = R.layout.activity_policy

    override fun initView() {
        initWebView()
        iv_back.click {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is removed from its parent and stopped before destroy is called; an error
        // thrown by destroy is logged instead of propagated.
        webView?.apply {
            val parent = this.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(webView)
            }
            stopLoading()
            settings.javaScriptEnabled = false
            clearHistory()
            clearView()
            removeAllViews()
            try {
                destroy()
            } catch (e: Throwable) {
                e.printErrorLog("can not destory webview:")
            }
        }
    }

    override fun useEventBus() = false

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        window.setFormat(PixelFormat.TRANSLUCENT)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.allowFileAccess = false
        webSettings.domStorageEnabled = true
        webSettings.loadsImagesAutomatically = true
        // The default agent string gets " MBA/" plus the app's version name appended; for example,
        // version 1.2.3 ends it with " MBA/1.2.3".
        webSettings.userAgentString = webSettings.userAgentString + " MBA/" + getAppVersionName(
            getAppPackageName()
        )
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        // Every load goes to the network and never uses the cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // Clients are installed and the load is started from a task on the view's message queue,
        // which runs after initView returns; by then parseParam has already set the presenter's
        // url.
        webView.post {
            webView.webViewClient = object : WebViewClient() {
                // The title is set both here and in onReceivedTitle, so the bar shows the page's
                // title even if onReceivedTitle never fires; a null view gives an empty title.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    tv_title.text = view?.title ?: ""
                }
            }
            webView.webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    tv_title.text = title
                }
            }
            webView.loadUrl(presenter?.url ?: "")
        }
    }
}
