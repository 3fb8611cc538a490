/*
 * Defines the callback the presenter uses to deliver predicted chart data.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.PredictChartBean

interface SchoolScoreLineView:MVPView {

    fun predictChart(chart: PredictChartBean)
}
