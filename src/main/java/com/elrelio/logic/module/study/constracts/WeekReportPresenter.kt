/*
 * Turns an InsistReport set from outside into view updates. loadReport first sends the raw weekly
 * report, then turns each course-time entry into chart data. The report must be assigned before
 * loadReport is called; otherwise loadReport does nothing.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.widget.InsistStudyWeekChart
import com.elrelio.service_lib.api.bean.InsistReport

class WeekReportPresenter(view: WeekReportView) : BaseRCPresenter<WeekReportView>(view) {

    var insistReport: InsistReport? = null

    fun loadReport() {
        insistReport?.apply {
            viewNotify {
                provideWeekData(weekReport)
            }
            provideChart(this)
        }
    }

    private fun provideChart(insistReport: InsistReport) {
        val list = mutableListOf<InsistStudyWeekChart.ChartData>()
        // Each entry becomes one chart point, in list order, with its numeric times converted to
        // Float.
        insistReport.weekReport.courseTimeList.forEach {
            list.add(
                InsistStudyWeekChart.ChartData(
                    it.weekStartName,
                    it.courseTime.toFloat(),
                    it.courseTimeClass.toFloat(),
                    it.courseTimeName,
                    it.courseTimeClassName
                )
            )
        }
        viewNotify {
            provideChart(list)
        }
    }

}
