/*
 * View contract that receives the wrong-question summary loaded by MineWrongSummaryPresenter.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.MineWrongSummary

interface MineWrongSummaryView : MVPView {
    fun provideSummary(mineWrongSummary: MineWrongSummary)
}
