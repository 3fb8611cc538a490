/*
 * Models the question screen's state as a closed set of variants: a starting placeholder, AI
 * correction info built around the submitted subjective answer and an optional correction result,
 * the answering view, the analysis view with optional explanation, video, step solutions and
 * comment, and a group of child questions with their last index and store type. Because the
 * interface is sealed, a when over QuestionState can be exhaustive, and the data class variants
 * compare by value.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionModel
import com.elrelio.service_lib.api.bean.QuesStepResolve
import com.elrelio.service_lib.api.bean.QuesVideo
import com.elrelio.service_lib.api.bean.SubjectiveBaseCorrectionBean
import com.elrelio.service_lib.api.bean.SubjectiveSubmitAnswerBean

/**
 * @desc 题目of状态
 */
sealed interface QuestionState {
    /**
     * Singleton starting state that carries no data.
     */
    object INIT : QuestionState
    //ai批改信息
    data class AICorrectionInfoState(
        val questionId:Int,
        val pgState:Int,
        val isCorrectionExample:Boolean,
        val isLoopResult:Boolean,
        val subjectiveAnswer: SubjectiveSubmitAnswerBean,
        val subjectiveBaseCorrection: SubjectiveBaseCorrectionBean?
    ): QuestionState
    //答题页面状态
    data class QuesAnswerState(
        val questionId:Int,
        val questionBasic: QuestionBasic,
        val questionOption: QuestionOption
    ):QuestionState
    //解析页面状态
    data class QuesResolveState(
        val questionId:Int,
        val questionBasic: QuestionBasic,
        val questionOption: QuestionOption,
        val analysis:String?,
        val paperName:String,
        val knowSpecialName:List<String>,
        val unfoldAnswer:Boolean,
        val analysisVideo: QuesVideo?,
        val stepResolveList:List<QuesStepResolve>?,
        val questionComment:QuesComment?,
        val subject:String?
    ):QuestionState
    //子题状态
    data class QuesChildState(
        val basicState: QuestionBasic,
        val list:List<QuestionModel>,
        val lastIndex:Int,
        val quesStoreType:QuesStoreType
    ):QuestionState

}
