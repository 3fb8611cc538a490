/*
 * MVP view callbacks for subjective-question AI grading of one question or a whole paper, plus the
 * question's collect state and request failure.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.SubjectiveBaseCorrectionBean
import com.elrelio.service_lib.api.bean.SubjectiveSubmitAnswerBean

interface AICorrectionView : MVPView {

    //主观题单题AI批改
    fun notifySubjectiveSubmitAnswerData(subjectiveAnswer: SubjectiveSubmitAnswerBean)
    //主观题整卷AI批改
    fun notifyData(subjectiveAnswer: SubjectiveSubmitAnswerBean, subjectiveBaseCorrection: SubjectiveBaseCorrectionBean)

    fun collectQues(isCollect: Boolean)
    fun requestError()

}
