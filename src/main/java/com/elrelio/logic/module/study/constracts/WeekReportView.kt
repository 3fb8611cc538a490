/*
 * Gets the weekly report from WeekReportPresenter first, then the chart points built from its
 * course-time list.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.sys.widget.InsistStudyWeekChart
import com.elrelio.service_lib.api.bean.WeekReport

interface WeekReportView : MVPView {

    fun provideWeekData(weekReport: WeekReport)

    fun provideChart(chartData: List<InsistStudyWeekChart.ChartData>)

}
