/*
 * Fills the video-study section of the learning report. provideData is the only way data gets in:
 * it turns the course-time list into chart points and sets the total study time and today's study
 * time, formatted in minutes. Creating the view and loading data do nothing.
 */
package com.elrelio.logic.module.study.ui

import com.elrelio.logic.R
import com.elrelio.logic.module.study.constracts.LearningReportVideoPresenter
import com.elrelio.logic.module.study.constracts.LearningReportVideoView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.widget.LearningReportChartView
import com.elrelio.service_lib.api.bean.CourseTime
import com.elrelio.service_lib.api.bean.StudyReportDetail
import kotlinx.android.synthetic.main.fragment_learning_report_video.*

/**
 * 视频报告
 */
class LearningReportVideoFragment : BaseMvpFragment<LearningReportVideoPresenter>(),
    LearningReportVideoView {

    override fun providePresenter() = LearningReportVideoPresenter(this)

    override fun provideViewRes(): Int {
        return R.layout.fragment_learning_report_video
    }

    override fun loadData() {
    }

    override fun initView() {

    }

    override fun useEventBus() = false

    fun provideData(data: StudyReportDetail) {
        initChart(data.courseTimeList)

        tv_total_learn_time.text = data.courseTimeTotalName
        // Fills the minutes-unit resource template with today's course time converted to a string.
        tv_today_learn_time.text =
            String.format(getString(R.string.mine_learning_report_min_unit), data.todayCourseTime.toString())

    }

    private fun initChart(list: List<CourseTime>) {
        var chartPointS = mutableListOf<LearningReportChartView.ChartPoint>()
        list.forEach {
            chartPointS.add(LearningReportChartView.ChartPoint(it.studyDayName, it.courseTime))
        }

        // Reverses the points, so the chart gets them in the opposite order from courseTimeList;
        // for example, [A, B, C] is drawn as [C, B, A].
        chartPointS.reverse()
        learningReportChartView.setDatas(chartPointS)
    }


}
