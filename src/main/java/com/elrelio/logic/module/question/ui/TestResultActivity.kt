/*
 * Shows the outcome of one finished paper, identified by a history id from the intent. loadData
 * shows a loading state and asks the presenter for the paper detail; providePaperDetail or
 * provideError then switch the state layout. When the detail arrives, the screen fills the name,
 * cash-back line, score ring and statistics, and wires the two analysis buttons. It also starts
 * two animations: the score ring fills, and the bottom bar slides in.
 */
package com.elrelio.logic.module.question.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.module.question.constracts.TestResultPresenter
import com.elrelio.logic.module.question.constracts.TestResultView
import com.elrelio.logic.module.question_v2.model.QuestionBackRouter
import com.elrelio.logic.module.question_v2.model.ResolveType
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.widget.CircleProgressBar
import com.elrelio.logic.sys.widget.StateLayout
import com.elrelio.service_lib.api.bean.PaperDetail

/**
 * 试卷结果页面
 */
class TestResultActivity : BaseMvpActivity<TestResultPresenter>(), TestResultView {


    override fun providePresenter(): TestResultPresenter {
        return TestResultPresenter(this)
    }

    companion object {
        fun start(context: Context, historyId: Int) {
            // Passes the history id under the same "historyId" key that loadData reads back.
            context.internalStartActivity(TestResultActivity::class.java, "historyId" to historyId)
        }
    }

    override fun initView() {

    }

    override fun loadData() {
        // The loading view stays up until one of the presenter callbacks replaces it.
        findViewById<StateLayout>(R.id.stateLayout).showLoading()
        // Defaults to 0 when the extra is absent.
        presenter?.historyId = intent.getIntExtra("historyId", 0)
        presenter?.preparePaperDetail()
    }

    override fun providePaperDetail(paperDetail: PaperDetail) {
        findViewById<StateLayout>(R.id.stateLayout).showContent()
        // Starts the bar animation before the texts are filled, so the slide runs while content
        // appears.
        startBottomBarAnim()
        findViewById<TextView>(R.id.tv_paper_name).text = paperDetail.paperName
        // A positive cash back adds an orange price part after the completion text; zero or less
        // shows only the plain completion text.
        findViewById<TextView>(R.id.tv_cash_back).text = if (paperDetail.trainCashBack > 0) {
            SpanUtils()
                .append(resources.getString(R.string.ques_test_result_completion_cash_back))
                .setForegroundColor(resources.getColor(R.color.colorLabelBlack))
                .append(" " + getString(R.string.com_price) + paperDetail.trainCashBack)
                .setForegroundColor(resources.getColor(R.color.colorOrange))
                .create()

        } else {
            SpanUtils()
                .append(resources.getString(R.string.ques_test_result_completion))
                .setForegroundColor(resources.getColor(R.color.colorLabelBlack))
                .create()
        }
        // With no history, the score ring, counts, time and accuracy keep their layout defaults.
        paperDetail.history?.let { history ->
            startProgressAnim(history.paperScore, history.examScore)
            // Builds one line of three spans: small black label, huge bold themed correct count,
            // small black suffix.
            findViewById<TextView>(R.id.tv_user_score).text = SpanUtils()
                .append(resources.getString(R.string.ques_test_result_right))
                .setFontSize(resources.getDimension(R.dimen.textSizeSmall).toInt())
                .setForegroundColor(resources.getColor(R.color.colorLabelBlack))
                .append(history.correctCnt.toString())
                .setFontSize(resources.getDimension(R.dimen.textSizeHuge).toInt())
                .setTypeface(Typeface.DEFAULT_BOLD)
                .setForegroundColor(resources.getColor(R.color.colorTheme))
                .append(resources.getString(R.string.ques_test_result_right_count))
                .setFontSize(resources.getDimension(R.dimen.textSizeSmall).toInt())
                .setForegroundColor(resources.getColor(R.color.colorLabelBlack))
                .create()
            findViewById<TextView>(R.id.tv_paper_score).text = String.format(
                resources.getString(R.string.ques_test_result_total_count),
                history.paperCnt.toString()
            )

            // A time of zero or less hides the view with INVISIBLE, so it still takes its space
            // and the layout does not shift.
            if (history.timeLong > 0) {
                findViewById<TextView>(R.id.tv_user_time_long).text = SpanUtils()
                    .append(history.timeLongName)
                    .setTypeface(Typeface.DEFAULT_BOLD)
                    .setFontSize(resources.getDimension(R.dimen.textSize15).toInt())
                    .create()
            } else {
                findViewById<TextView>(R.id.tv_user_time_long).visibility = View.INVISIBLE
            }
            findViewById<TextView>(R.id.tv_user_right_rate).text = SpanUtils()
                .append(history.accuracy)
                .setTypeface(Typeface.DEFAULT_BOLD)
                .setFontSize(resources.getDimension(R.dimen.textSize15).toInt())
                .create()
        }
        findViewById<TextView>(R.id.tv_all_resolve).click {
            // Both buttons open the analysis screen for this history, using id 0 when history is
            // null; they differ only in resolveType.
            QuestionBackRouter.AnalyzeBuild()
                .withParams("resolveType", ResolveType.ALL_RESOLVE)
                .withParams("historyId", paperDetail.history?.id ?: 0)
                .navigation()
        }
        findViewById<TextView>(R.id.tv_wrong_resolve).click {
            // If the presenter reports no wrong questions, a toast is shown and no navigation
            // happens.
            if (!presenter?.hasWrongQues()!!) {
                toastShort(R.string.ques_all_right_alert)
                return@click
            }
            QuestionBackRouter.AnalyzeBuild()
                .withParams("resolveType", ResolveType.WRONG_RESOLVE)
                .withParams("historyId", paperDetail.history?.id ?: 0)
                .navigation()
        }
    }

    override fun provideError() {
        findViewById<StateLayout>(R.id.stateLayout).showError()
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_test_result
    }

    override fun useEventBus(): Boolean {
        return false
    }


    /**
     * These hold the most recently started animators; each start call overwrites them.
     */
    private var bottomBarAnimator: Animator? = null
    private var progressAnimator: Animator? = null
    private fun startProgressAnim(paperScore: Int, examScore: Int) {
        // Both ends are scaled by 100, which keeps the ratio and gives the animator finer integer
        // steps. For example, paperScore 150 and examScore 120 give a max of 15000 and an
        // animation from 0 to 12000, so the ring fills to 80%. A paperScore of 0 uses a max of
        // 10000, so examScore is then read as a percentage.
        findViewById<CircleProgressBar>(R.id.pb_user_score).max = if (paperScore == 0) 100 * 100 else paperScore * 100
        findViewById<CircleProgressBar>(R.id.pb_user_score)?.let { progress ->
            progress.post {
                progressAnimator = ValueAnimator.ofInt(0, examScore * 100).apply {
                    duration = 1000
                    interpolator = DecelerateInterpolator()
                    // The bar is looked up again on every frame, and the animated int is written
                    // straight into its progress.
                    addUpdateListener { animation ->
                        findViewById<CircleProgressBar>(R.id.pb_user_score)?.progress =
                            animation.animatedValue as Int
                    }
                    start()
                }
            }
        }
    }

    private fun startBottomBarAnim() {
        findViewById<LinearLayout>(R.id.ly_bottom_btn)?.let { bar ->
            bar.post {
                // Inside the post, the bar animates from its current translationY to 0, so it
                // slides back to its laid-out position; if it has no offset, nothing visibly
                // moves.
                bottomBarAnimator = ObjectAnimator.ofFloat(
                    findViewById<LinearLayout>(R.id.ly_bottom_btn),
                    "translationY",
                    findViewById<LinearLayout>(R.id.ly_bottom_btn)?.translationY ?: 0F,
                    0F
                ).apply {
                    duration = 350
                    interpolator = DecelerateInterpolator()
                    start()
                }
            }
        }


    }


}
