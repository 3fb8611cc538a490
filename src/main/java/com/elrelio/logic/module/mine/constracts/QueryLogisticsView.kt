/*
 * View contract that receives either the tracking state with its timeline entries or, when nothing
 * can be shown, the express record.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.DatumExpressListBean
import com.elrelio.service_lib.api.bean.LogisticsTime

interface QueryLogisticsView : MVPView {

    fun provideLogisticsEmpty(info: DatumExpressListBean?)

    fun provideLogisticsInfo(state: String, times: List<LogisticsTime>)
}
