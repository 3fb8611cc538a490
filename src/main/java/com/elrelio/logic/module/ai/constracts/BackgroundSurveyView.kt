/*
 * View callbacks for the survey presenter: show questions, flagged when imported, offer import,
 * confirm submission.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.AIBackgroundSurvey

interface BackgroundSurveyView : MVPView {

    fun provideSurveyQuestionList(isImport: Boolean, questions: List<AIBackgroundSurvey.BSQuestion>)

    fun submitSuccess()

    fun showImportDialog()
}
