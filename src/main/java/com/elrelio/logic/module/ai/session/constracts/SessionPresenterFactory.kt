/*
 * Maps each SessionMode to the presenter that runs it and hands the same view to that presenter.
 */
package com.elrelio.logic.module.ai.session.constracts

import com.elrelio.logic.module.ai.session.config.SessionMode

object SessionPresenterFactory {

    fun create(mode: SessionMode, view: SessionShellView): BaseSessionPresenter {
        // The when is exhaustive over SessionMode, so a new mode will not compile until it is
        // mapped here.
        return when (mode) {
            SessionMode.AI_QA -> QASessionPresenter(view)
            SessionMode.FREE_CHAT -> DefaultSessionPresenter(view)
            SessionMode.SELECT_SCHOOL,
            SessionMode.SET_SCHOOL,
            -> SelectSchoolSessionPresenter(view)
        }
    }
}
