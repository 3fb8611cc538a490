/*
 * Shows one daily reading: its HTML content in a WebView and one action button whose label and
 * behaviour depend on whether the reading is studied, has a quiz report, or has questions. The
 * presenter holds the word id, the title and the fetched DailyReading. The activity reads the id
 * and title from the router URI or intent extras, asks the presenter to load the detail, and draws
 * the result through the provideDailyWordDetail and studyCompleted callbacks. A bus event carrying
 * the same word id fetches the detail again, and lifecycle hooks pause, resume and tear down the
 * WebView.
 */
package com.elrelio.logic.module.discover.ui

import android.graphics.PixelFormat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.titlebar.SimpleTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.discover.constracts.DailyWordDetailPresenter
import com.elrelio.logic.module.discover.constracts.DailyWordDetailView
import com.elrelio.logic.module.question.constracts.ExamState
import com.elrelio.logic.module.question.ui.ExamReportActivity
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionBackRouter
import com.elrelio.logic.sys.getQueryParameterString
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.service_lib.api.bean.DailyReading
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import org.simple.eventbus.Subscriber

class DailyWordDetailActivity : BaseMvpActivity<DailyWordDetailPresenter>(), DailyWordDetailView {

    companion object {
        const val PARAM_WORD_ID = "word_id"
        const val PARAM_TITLE="title"
        const val PARAM_NEWEST="newest"
    }

    override fun providePresenter()=DailyWordDetailPresenter(this)

    override fun provideViewRes()=R.layout.activity_daily_word_detail

    override fun parseParam() {
        super.parseParam()
        // The router URI's "id" query parameter wins over the intent extra; if both are absent the
        // id becomes an empty string, never null.
        presenter?.wordId=MbaRouter.getUri(intent)?.getQueryParameterString("id") ?: intent.getStringExtra(PARAM_WORD_ID) ?: ""
        presenter?.title=MbaRouter.getUri(intent)?.getQueryParameterString(PARAM_TITLE) ?: intent.getStringExtra(PARAM_TITLE) ?: ""
    }

    override fun initView() {
        findViewById<SimpleTitleBar>(R.id.simpleTitleBar).titleTextView.text=presenter?.title
        // Stays hidden until provideDailyWordDetail runs, so the button cannot be tapped before
        // the presenter has data; INVISIBLE keeps its layout space.
        findViewById<TextView>(R.id.tv_study_done).visibility = View.INVISIBLE
        //开始学习或去答题
        findViewById<TextView>(R.id.tv_study_done).click {
            // Does nothing while dailyReading is null; a studied reading with historyId 0 also
            // does nothing here, and that state is drawn disabled.
            presenter?.dailyReading?.apply {
                if(isStudy){//已学习
                    if(this.historyId!=0){//有测验报告
                        // Sets the shared global ExamState.EXAM_STATE to 1 before the report
                        // screen opens with history_id.
                        ExamState.EXAM_STATE = 1
                        internalStartActivity(this@DailyWordDetailActivity, ExamReportActivity::class.java,
                            arrayOf<Pair<String, Any?>>("history_id" to historyId))
                    }
                }else{//未学习
                    // With null or empty question ids, study is completed directly through the
                    // presenter; otherwise an exam opens with the ids, the reading's title and the
                    // word id as practiceId.
                    if(quesIds.isNullOrEmpty()){
                        presenter?.completeDailyWord()
                    }else{
                        quesIds?.let { ids ->
                            QuestionBackRouter.ExamBuild(QuesStoreType.fromInt(storeType))
                                .withParams("quesIds", ids)
                                .withParams("paperTitle", title)
                                .withParams("practiceId", presenter?.wordId?:"")
                                .navigation()
                        }
                    }
                }
            }
        }

        // The WebView is configured here, before loadData starts loading content.
        initWebViewConfig()
    }


    override fun loadData() {
        // true marks the first load; handleEvent passes false when it refreshes.
        presenter?.dailyWordDetail(true)
    }

    override fun useEventBus()=true

    @Subscriber
    fun handleEvent(event: BusEvent) {
        when(event.eventId){
            // Event 71 carries a Long word id in obg; it is compared as a string with
            // presenter.wordId, so only the screen showing that reading refreshes.
            BusEvent.EVENT_DAILY_EXAM_SUBMIT_SUCCESS->{
                val wordId=(event.obg as Long)
                if(presenter?.wordId==wordId.toString()){
                    presenter?.dailyWordDetail(false)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Keeps the WebView's paused or resumed state in step with the activity.
        findViewById<WebView>(R.id.wv_reading_content)?.apply {
            onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        findViewById<WebView>(R.id.wv_reading_content)?.apply {
            onPause()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onDestroy() {
        // Detaches the WebView from its parent, then stops, clears and destroys it, all before
        // super.onDestroy; a throw from destroy is logged, not rethrown.
        findViewById<WebView>(R.id.wv_reading_content)?.apply {
            parent?.apply {
                (this as ViewGroup).removeView(findViewById<WebView>(R.id.wv_reading_content))
            }
            stopLoading()
            settings.javaScriptEnabled=false
            clearHistory()
            clearView()
            removeAllViews()
            try {
                destroy()

            } catch (e: Throwable) {
                e.printErrorLog("can not destory webview:")
            }
        }
        super.onDestroy()
    }

    /**
     * Called by the presenter once study is completed; it gives the same disabled "done" state
     * that provideDailyWordDetail shows for a studied reading with no report.
     */
    override fun studyCompleted() {
        findViewById<TextView>(R.id.tv_study_done).isEnabled = false
        findViewById<TextView>(R.id.tv_study_done).text=getString(R.string.daily_reading_study_done)
    }

    override fun provideDailyWordDetail(data: DailyReading,isInit:Boolean) {
        data.content.apply {
            findViewById<WebView>(R.id.wv_reading_content).loadDataWithBaseURL("", this, "text/html", "UTF-8", null);
        }
        // Button states mirror the click handler: studied with historyId 0 gives disabled "done";
        // studied with a report gives enabled accuracy text (correctRateName, or empty if null);
        // not studied gives enabled "complete study" when quesIds is null or empty, else "go to
        // exam".
        findViewById<TextView>(R.id.tv_study_done).visibility = View.VISIBLE
        if(data.isStudy){
            if(data.historyId==0){
                findViewById<TextView>(R.id.tv_study_done).isEnabled = false
                findViewById<TextView>(R.id.tv_study_done).text=getString(R.string.daily_reading_study_done)
            }else{
                findViewById<TextView>(R.id.tv_study_done).isEnabled = true
                findViewById<TextView>(R.id.tv_study_done).text=getString(R.string.daily_reading_study_exam_accuracy,data.correctRateName?:"")
            }
        }else{
            if(data.quesIds.isNullOrEmpty()){
                findViewById<TextView>(R.id.tv_study_done).isEnabled = true
                findViewById<TextView>(R.id.tv_study_done).text=getString(R.string.daily_reading_complete_study)
            }else{
                findViewById<TextView>(R.id.tv_study_done).isEnabled = true
                findViewById<TextView>(R.id.tv_study_done).text=getString(R.string.daily_reading_study_go_exam)
            }
        }
    }

    private fun initWebViewConfig() {
        window.setFormat(PixelFormat.TRANSLUCENT)
        val webSetting = findViewById<WebView>(R.id.wv_reading_content).settings
        webSetting.javaScriptEnabled = true
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSetting.allowFileAccess = true
        webSetting.domStorageEnabled = true

        webSetting.loadsImagesAutomatically = true

        webSetting.loadWithOverviewMode = true
        webSetting.useWideViewPort = true

        webSetting.cacheMode = WebSettings.LOAD_NO_CACHE
        webSetting.domStorageEnabled = true
        webSetting.databaseEnabled = true
        findViewById<WebView>(R.id.wv_reading_content).webChromeClient=object : WebChromeClient() {}
        findViewById<WebView>(R.id.wv_reading_content).webViewClient=object : WebViewClient() {
            // After each page finishes, the WebView is measured again with UNSPECIFIED specs of
            // size 0, so it can take its content's natural size.
            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url);
                val w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
                val h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
                webView?.measure(w,h);
            }
        }
    }
}
