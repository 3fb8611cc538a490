/*
 * Callbacks through which a grading screen receives the submitted answer, the base correction and
 * the collect state.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.SubjectiveBaseCorrectionBean
import com.elrelio.service_lib.api.bean.SubjectiveSubmitAnswerBean

interface GradingResultView :MVPView{
    fun notifySubmitAnswer(data: SubjectiveSubmitAnswerBean)
    fun notifyBaseCorrection(data: SubjectiveBaseCorrectionBean)
    fun collectQues(isCollect:Boolean)
}
