/*
 * Shows a weekly study report. The fragment supplies its layout and a WeekReportPresenter bound to
 * itself, and loadData asks that presenter to load the report. Results come back through the
 * WeekReportView callbacks, which look up views in the inflated layout and fill the chart and four
 * counters. provideInsistReport passes extra data to the presenter and then reloads. Each counter
 * is a two-line styled label built by createWeekReportLabel.
 */
package com.elrelio.logic.module.study.ui

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.logic.module.study.constracts.WeekReportPresenter
import com.elrelio.logic.module.study.constracts.WeekReportView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.widget.InsistStudyWeekChart
import com.elrelio.service_lib.api.bean.InsistReport
import com.elrelio.service_lib.api.bean.WeekReport

class WeekReportFragment : BaseMvpFragment<WeekReportPresenter>(), WeekReportView {

    companion object {

        @JvmStatic
        fun newInstance() = WeekReportFragment()
    }

    override fun provideViewRes() = R.layout.fragment_week_report

    override fun providePresenter() = WeekReportPresenter(this)

    override fun initView() {

    }

    override fun useEventBus() = false

    override fun loadData() {
        presenter?.loadReport()
    }

    override fun provideChart(chartData: List<InsistStudyWeekChart.ChartData>) {
        // view!! means these callbacks must only arrive while the fragment's view exists;
        // otherwise a NullPointerException is thrown.
        view!!.findViewById<InsistStudyWeekChart>(R.id.chart).provideData(chartData)
    }

    override fun provideWeekData(weekReport: WeekReport) {
        view!!.findViewById<TextView>(R.id.tv_week_time).text =
            getString(R.string.com_brackets_temp).format(weekReport.weekStartName)
        // Completed tasks read as finished over total. For example, taskNumFinish 3 and taskNumAll
        // 5 give the bold value "3" and the unit "/5" followed by the day string.
        view!!.findViewById<TextView>(R.id.tv_task_cnt).text =
            createWeekReportLabel(
                getString(R.string.study_report_complete),
                weekReport.taskNumFinish.toString(),
                "/${weekReport.taskNumAll}${getString(R.string.com_day)}"
            )
        view!!.findViewById<TextView>(R.id.tv_sign_cnt).text =
            createWeekReportLabel(
                getString(R.string.study_report_signed),
                weekReport.attendanceNum.toString(),
                getString(R.string.study_report_signed_unit)
            )
        // A viewing time above 60 switches both the value and the unit. A value of 90 shows
        // courseTimeWeekHour with the hour string, while exactly 60 still shows courseTimeWeek
        // with the minute string.
        view!!.findViewById<TextView>(R.id.tv_vod_cnt).text =
            createWeekReportLabel(
                getString(R.string.study_report_vod),
                if (weekReport.courseTimeWeek.toInt() > 60) weekReport.courseTimeWeekHour else weekReport.courseTimeWeek,
                getString(if (weekReport.courseTimeWeek.toInt() > 60) R.string.com_hour else R.string.com_minute)
            )
        view!!.findViewById<TextView>(R.id.tv_exercise_cnt).text =
            createWeekReportLabel(
                getString(R.string.study_report_exercise),
                weekReport.quesCntWeek.toString(),
                getString(R.string.study_report_exercise_unit)
            )
    }

    fun provideInsistReport(insistReport: InsistReport) {
        // If the presenter is null, both the hand-off and the reload are skipped.
        presenter?.run {
            this.insistReport = insistReport
        }
        presenter?.loadReport()
    }

    /**
     * Builds a span with a small grey title, a line break, the value in large bold black, then a
     * space and the unit in small grey. With no attached activity, no colours are looked up and an
     * empty span is returned.
     */
    private fun createWeekReportLabel(title: String, data: String, unit: String) =
        activity?.let {
            SpanUtils()
                .append(title).setForegroundColor(ContextCompat.getColor(it, R.color.colorLabelGrayLight))
                .setFontSize(resources.getDimension(R.dimen.textSizeSmall).toInt())
                .append("\n")
                .append(data).setForegroundColor(ContextCompat.getColor(it, R.color.colorBlack))
                .setFontSize(resources.getDimension(R.dimen.textSize20).toInt()).setBold()
                .append(" ").append(unit).setForegroundColor(ContextCompat.getColor(it, R.color.colorLabelGrayLight))
                .setFontSize(resources.getDimension(R.dimen.textSizeSmall).toInt())
                .create()
        } ?: SpanUtils().create()
}
