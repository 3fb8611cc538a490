/*
 * Receives the converted session history list from SessionHistoryPresenter.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.module.ai.mdoel.AISessionHistory

/**
 * history
 */
interface SessionHistoryView : MVPView {
    fun provideList(list: List<AISessionHistory>)
}
