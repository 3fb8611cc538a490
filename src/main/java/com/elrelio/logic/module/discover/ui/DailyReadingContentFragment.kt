/*
 * Shows one page of a daily reading in the WebView: the main content when the position is 0, or
 * the explanation when it is 1. newInstance stores the position in the arguments, and initView
 * passes it to the presenter and configures the WebView. The DailyReading itself arrives later as
 * a bus event. handleEvent stores it in the presenter, and loadContent reads it back and renders
 * it as HTML. The WebView follows the fragment's resume and pause, and is torn down in
 * onDestroyView, while the bus registration stays until onDestroy.
 */
package com.elrelio.logic.module.discover.ui

import android.graphics.PixelFormat
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.discover.constracts.DailyReadingContentPresenter
import com.elrelio.logic.module.discover.constracts.DailyReadingContentView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.service_lib.api.bean.DailyReading
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.fragment_daily_reading_content.*
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * Key under which newInstance stores the content position and initView reads it back.
 */
private const val ARG_CONTENT_POSITION = "param1"

class DailyReadingContentFragment : BaseMvpFragment<DailyReadingContentPresenter>(),
        DailyReadingContentView {

    companion object {
        @JvmStatic
        fun newInstance(contentPosition: Int) = DailyReadingContentFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_CONTENT_POSITION, contentPosition)
            }
        }
    }

    override fun providePresenter(): DailyReadingContentPresenter? {
        return DailyReadingContentPresenter(this)
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun parseParam() {
        super.parseParam()
        // Registered here with registerSticky, not through the base class (useEventBus returns
        // false), so a sticky event posted earlier is also delivered; unregistered only in
        // onDestroy.
        EventBus.getDefault().registerSticky(this)
    }

    override fun studyCompleted() {

    }

    override fun initView() {

        // Without arguments the presenter's position is left as it was.
        arguments?.let {
            getPresenter()?.contentPosition = it.getInt(ARG_CONTENT_POSITION)
        }

        // Must run after the layout is inflated, because initWebViewConfig dereferences
        // wv_reading_content without a null check.
        initWebViewConfig()

    }

    override fun loadData() {
        // The sticky reading is delivered at registration, before the WebView exists: show it now.
        loadContent()
    }

    override fun onResume() {
        super.onResume()
        wv_reading_content?.onResume()
    }

    override fun onPause() {
        super.onPause()
        wv_reading_content?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_daily_reading_content
    }


    // Event 87 carries the DailyReading whose content or explanation is shown here
    @Subscriber(mode = ThreadMode.MAIN)
    private fun handleEvent(event: BusEvent) {
        val id = event.eventId
        if (id != null) {
            when (id) {
                BusEvent.EVENT_READING_DETAIL -> {
                    // Precondition: obg must be a DailyReading, otherwise this cast throws; it is
                    // stored before loadContent, which reads it back through the presenter.
                    getPresenter()?.dailyReading = event.obg as DailyReading
                    loadContent()
                }
            }
        }
    }


    private fun loadContent() {
        val dailyReading = getPresenter()?.dailyReading
        dailyReading?.let {
            when (getPresenter()?.contentPosition) {
                0 -> {
                    // The HTML string is loaded directly as UTF-8 text/html, with no history URL.
                    wv_reading_content?.loadDataWithBaseURL(
                            "",
                            it.content,
                            "text/html",
                            "UTF-8",
                            null
                    )
                }
                1 -> {
                    wv_reading_content?.loadDataWithBaseURL(
                            "",
                            it.explain,
                            "text/html",
                            "UTF-8",
                            null
                    )
                }
                else -> {}
            }
        }
    }

    override fun onDestroyView() {
        // The WebView is detached from its parent first, then loading is stopped and JavaScript
        // turned off before destroy. Errors from destroy are only logged, so super.onDestroyView
        // still runs.
        wv_reading_content?.run {
            parent?.let { (it as ViewGroup).removeView(this) }
            stopLoading()
            settings.javaScriptEnabled = false
            clearHistory()
            clearView()
            removeAllViews()
            try {
                this.destroy()
            } catch (t: Throwable) {
                printErrorLog(t, "can not destory webview")
            }
        }
        super.onDestroyView()

    }


    private fun initWebViewConfig() {

        // Changes the pixel format of the whole host activity window, not only this fragment's
        // view.
        activity?.window?.setFormat(PixelFormat.TRANSLUCENT)

        val mWebSettings = wv_reading_content.settings
        mWebSettings.javaScriptEnabled = true

        // Wide viewport, overview mode and a single-column layout fit the HTML to the view's
        // width. LOAD_NO_CACHE skips the cache for any resources the HTML references.
        mWebSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        mWebSettings.allowFileAccess = true
        mWebSettings.domStorageEnabled = true
        mWebSettings.loadsImagesAutomatically = true
        mWebSettings.loadWithOverviewMode = true
        mWebSettings.useWideViewPort = true
        mWebSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        mWebSettings.domStorageEnabled = true
        mWebSettings.databaseEnabled = true

        wv_reading_content.webChromeClient = object : WebChromeClient() {}

        wv_reading_content.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Re-measures the WebView with no size constraint in either direction once the
                // page finishes, so its measured size follows the loaded content.
                val w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED)
                val h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED)
                view?.measure(w, h)
            }
        }

    }
}
