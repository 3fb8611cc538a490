/*
 * View contract for change-log data: one summary object through provideDetails and the entries
 * through provideList.
 */
package com.elrelio.logic.module.correct.constacts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.AIPGChangeLogShowVo
import com.elrelio.service_lib.api.bean.AIPGChangeLogVo

interface CorrectionCountMvpView : MVPView {

    fun provideDetails(vo: AIPGChangeLogShowVo)

    fun provideList(list: MutableList<AIPGChangeLogVo>)
}
