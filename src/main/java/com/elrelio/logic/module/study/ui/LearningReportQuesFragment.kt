/*
 * Shows the practice-question section of the learning report: a vertical list of per-subject
 * results, summary figures, a row of today's question counts per subject plus a total, and a tap
 * hint on the predicted score. The subject arrives through the arguments set by newInstance and is
 * read back in initView. Report data is pushed in only through provideData, because loadData does
 * nothing. The first provideData call posts goSubjectRunnable, which asks the hosting
 * LearningReportActivity to scroll and then brings the matching subject's row into view;
 * onDestroyView cancels that post.
 */
package com.elrelio.logic.module.study.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.dp
import com.elneren.common.ext.isNotNull
import com.elneren.common.ext.sp
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.module.question.adapter.QuesReportAdapter
import com.elrelio.logic.module.study.constracts.LearningReportQuesPresenter
import com.elrelio.logic.module.study.constracts.LearningReportQuesView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.ext.tryCatch
import com.elrelio.service_lib.api.bean.StudyReportDetail
import kotlinx.android.synthetic.main.fragment_learning_report_ques.*

/**
 * 做题报告
 */
class LearningReportQuesFragment : BaseMvpFragment<LearningReportQuesPresenter>(),
    LearningReportQuesView {

    companion object {
        private const val PARAM_SUBJECT = "subject"

        /**
         * Stores the subject in the argument bundle so initView can restore it whenever the
         * fragment is created.
         */
        fun newInstance(
            subject: String
        ): LearningReportQuesFragment {
            val fragment = LearningReportQuesFragment()
            val bundle = Bundle()
            bundle.putString(PARAM_SUBJECT, subject)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun providePresenter() = LearningReportQuesPresenter(this)

    override fun provideViewRes(): Int {
        return R.layout.fragment_learning_report_ques
    }

    override fun loadData() {
    }

    override fun initView() {
        val bundle = arguments
        // Missing arguments or a missing key fall back to an empty subject, which
        // goSubjectRunnable then compares against each item's subject text.
        subject = bundle?.getString(PARAM_SUBJECT) ?: ""
        initRV()


    }


    private var subject = ""
    private var quesReportAdapter: QuesReportAdapter? = null


    private fun initRV() {
        // The adapter starts with no data; rows appear only once provideData calls setNewData.
        quesReportAdapter = QuesReportAdapter(emptyList())

        rv_ques_report.apply {
            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = RecyclerView.VERTICAL
            layoutManager = linearLayoutManager
            adapter = quesReportAdapter
        }
    }

    // Set once the scroll to the subject has started, so later progress callbacks at or above 0.6
    // do not start it again.
    var smoothScrollToRunning = false
    override fun useEventBus() = false
    // Makes only the first provideData call schedule the jump to the subject.
    private var goSubject = true

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops a still-pending goSubjectRunnable so it cannot run against a view that is gone.
        rv_ques_report.removeCallbacks(goSubjectRunnable)
    }


    // Scrolls the report page to the item of the subject passed in the arguments
    private val goSubjectRunnable = Runnable {
        // Bails out when detached, when the activity is closing, or when the host is not the
        // report activity that offers scrollToSubject.
        val currentActivity = activity ?: return@Runnable
        if (currentActivity.isDestroyed || currentActivity.isFinishing) {
            return@Runnable
        }
        if (currentActivity !is LearningReportActivity) {
            return@Runnable
        }

        tryCatch {
            quesReportAdapter?.data?.let { it ->
                for ((index, studyReportQuesSubject) in it.withIndex()) {
                    // Matches by comparing each item's subject, turned into a string, with the
                    // subject from the arguments.
                    if (TextUtils.equals(studyReportQuesSubject.subject.toString(), subject)) {
                        currentActivity.scrollToSubject(onScroll = {
                            if (!smoothScrollToRunning && it >= 0.6f) {
                                smoothScrollToRunning = true
                                // Once the activity's scroll reaches 0.6 progress, scrolls nsv so
                                // the row's top lines up with the list's top plus the row's offset
                                // inside the list.
                                rv_ques_report?.layoutManager?.getChildAt(index)?.let { view ->
                                    nsv?.smoothScrollTo(
                                        0,
                                        rv_ques_report.top + view.top
                                    )
                                }
                            }
                        })

                    }
                }
            }
        }


    }

    fun provideData(data: StudyReportDetail) {
        quesReportAdapter?.setNewData(data.quesSubjectList)

        tv_ques_report_predict.text = data.predictScoreName
        tv_ques_report_beat_user.text = data.defeatRatio.toString()
        tv_ques_report_total.text = data.quesCntTotal.toString()
        tv_ques_report_total_wrong.text = data.quesErrorTotal.toString()

        // Strips the last character only if it equals the one-character R.string.percent text; for
        // example, "85" followed by that character becomes "85". An empty accuracy has a null last
        // character and is shown unchanged.
        val lastStrOrNull = data.accuracy.lastOrNull()
        tv_ques_report_correct_rate.text = if (!lastStrOrNull.isNotNull() || lastStrOrNull.toString() != getString(
                R.string.percent
            )
        ) {
            data.accuracy
        } else {
            data.accuracy.let { totalAccuracy ->
                totalAccuracy.removeSuffix(lastStrOrNull.toString())
            }
        }
        // Clears earlier items so repeated provideData calls rebuild the row instead of appending
        // duplicates.
        ll_ques_report_today.removeAllViews()
        data.todaySubjectList.forEach {
            ll_ques_report_today.addView(
                createTodayItem(
                    it.quesCnt,
                    it.subjectName
                )
            )
        }
        // The total item always comes last, after one item per subject.
        ll_ques_report_today.addView(
            createTodayItem(
                data.todayQuesCnt,
                getString(R.string.ques_learning_report_total_ques)
            )
        )

        if (goSubject) {
            goSubject = false
            rv_ques_report.post(goSubjectRunnable)
        }
        tv_ques_report_predict.setOnClickListener {
            // The click shows a hint only when the predicted score is 0; otherwise it does
            // nothing.
            if (data.predictScore == 0) {
                toastShort(R.string.ques_learning_report_ques_total_predict_hint)
            }
        }

    }

    // Builds one weighted cell with the name on a small first line and the count below it in
    // larger bold text.
    private fun createTodayItem(quesCnt: Int, name: String): TextView {
        val textView = TextView(context)

        textView.text = SpanUtils()
            .setFontSize(12f.sp)
            .append(name)
            .setForegroundColor(textView.resources.getColor(R.color.colorTextBlackLight))
            .append("\n")
            .append(quesCnt.toString())
            .setFontSize(textView.resources.getDimensionPixelSize(R.dimen.textSize20))
            .setForegroundColor(textView.resources.getColor(R.color.colorBlack))
            .setBold()
            .create()
        textView.gravity = Gravity.CENTER
        // A zero width with weight 1 gives every cell an equal share of the row's width.
        val params = LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        params.gravity = Gravity.CENTER
        params.weight = 1f
        textView.layoutParams = params
        textView.setLineSpacing(4.dp.toFloat(), 1f)
        return textView
    }
}
