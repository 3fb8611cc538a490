/*
 * Shows a background survey as pages in a ViewPager2, one page per question. The submit button
 * appears only on the last page. loadData reads historyId and fromType from the router Uri query,
 * or from Intent extras when there is no Uri. It passes fromType to the presenter, then asks it to
 * load the questions. The presenter answers through provideSurveyQuestionList, showImportDialog
 * and submitSuccess.
 */
package com.elrelio.logic.module.ai.ui

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.adapter.SurveyQuestionAdapter
import com.elrelio.logic.module.ai.constracts.BackgroundSurveyPresenter
import com.elrelio.logic.module.ai.constracts.BackgroundSurveyView
import com.elrelio.logic.module.ai.dialog.AIActionConfirmDialog
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.AIBackgroundSurvey
import com.misalix.router.toMbaUri
import com.misalix.router.toSafeInt

class BackgroundSurveyActivity : BaseMvpActivity<BackgroundSurveyPresenter>(), BackgroundSurveyView {

    companion object {

        /**
         * Values for the "fromType" extra. When neither is given, loadData falls back to 0.
         */
        const val FROM_SESSION = 1
        const val FROM_REPORT = 2

        /**
         * Puts historyId and fromType under the same keys that loadData reads back when the Intent
         * has no router Uri.
         */
        fun fromSessionToStart(context: Context, historyId: Int) {
            internalStartActivity(
                context,
                BackgroundSurveyActivity::class.java,
                arrayOf(
                    "historyId" to historyId,
                    "fromType" to FROM_SESSION  // 会话调用
                )
            )
        }

        fun fromReportToStart(context: Context, historyId: Int) {
            internalStartActivity(
                context,
                BackgroundSurveyActivity::class.java,
                arrayOf(
                    "historyId" to historyId,
                    "fromType" to FROM_REPORT  // 报告调用
                )
            )
        }
    }

    /**
     * Built on first use, without lazy synchronization. The lambda moves forward one page unless
     * already on the last one: with 5 items, page 3 goes to 4 and page 4 stays.
     */
    private val surveyQuestionAdapter by lazy(LazyThreadSafetyMode.NONE) {
        SurveyQuestionAdapter{
            val currentItem = findViewById<ViewPager2>(R.id.viewPager).currentItem
            if (currentItem < (findViewById<ViewPager2>(R.id.viewPager).adapter?.itemCount ?: 0) - 1){
                findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(currentItem + 1,true)
            }
        }
    }

    /**
     * With 3 pages, only position 2 shows submit. With no adapter or no items, the target index is
     * -1, so the button is never made visible.
     */
    private val callback = object : ViewPager2.OnPageChangeCallback(){
        override fun onPageSelected(position: Int) {
            if (position == (findViewById<ViewPager2>(R.id.viewPager).adapter?.itemCount ?: 0) - 1){
                findViewById<TextView>(R.id.btn_submit).visibility = View.VISIBLE
            }else{
                findViewById<TextView>(R.id.btn_submit).visibility = View.GONE
            }
        }
    }

    override fun providePresenter(): BackgroundSurveyPresenter {
        return BackgroundSurveyPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_background_survey
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun initView() {
        // The callback is registered before the adapter is set, so page selections after this
        // point update the submit button.
        findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(callback)
        findViewById<ViewPager2>(R.id.viewPager).adapter = surveyQuestionAdapter
        findViewById<TextView>(R.id.btn_submit).click {
            presenter?.doSubmit()  // 提交问卷
        }
    }

    override fun loadData() {
        // 有路由 Uri 时从查询参数读取，否则从 Intent extras 读取
        val mbaUri: Uri? = intent.toMbaUri
        val historyId: Int = if (mbaUri == null) {
            intent?.getIntExtra("historyId", 0) ?: 0
        } else {
            mbaUri.getQueryParameter("historyId")?.toSafeInt() ?: 0
        }
        // fromType is set before loadSurveyQuestionList, so the presenter already holds the
        // origin when it loads.
        presenter?.apply {

            val fromUri: Uri? = intent.toMbaUri
            val fromType: Int = if (fromUri == null) {
                intent?.getIntExtra("fromType", 0) ?: 0
            } else {
                fromUri.getQueryParameter("fromType")?.toSafeInt() ?: 0
            }
            this.fromType = fromType
        }
        presenter?.loadSurveyQuestionList(historyId)  // 加载问卷数据
    }

    override fun provideSurveyQuestionList(isImport: Boolean, questions: List<AIBackgroundSurvey.BSQuestion>) {
        surveyQuestionAdapter.isImport = isImport
        // The offscreen limit equals the question count (at least one), so pages beyond the current
        // one are kept instead of being recreated.
        findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = questions.size.coerceAtLeast(1)
        surveyQuestionAdapter.setNewData(questions)
        // With 4 imported questions this jumps to page 3, and the page callback then shows submit.
        if (isImport){  // 说明是导入的问题列表
            findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(questions.size - 1)
        }
    }

    override fun submitSuccess() {
        finish()
    }

    override fun showImportDialog() {
        // The first action asks the presenter to import the question list. The second resolves
        // historyId the same way loadData does and calls getChoiceSurvey with it.
        AIActionConfirmDialog(this).buildImport(
            {
                presenter?.importQuestionList()
            },
            {
                val mbaUri: Uri? = intent.toMbaUri
                presenter?.let {
                    val historyId: Int = if (mbaUri == null) {
                        intent?.getIntExtra("historyId", 0) ?: 0
                    } else {
                        mbaUri.getQueryParameter("historyId")?.toSafeInt() ?: 0
                    }
                    it.getChoiceSurvey(historyId)
                }
            }
        ).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in initView.
        findViewById<ViewPager2>(R.id.viewPager).unregisterOnPageChangeCallback(callback)
    }
}
