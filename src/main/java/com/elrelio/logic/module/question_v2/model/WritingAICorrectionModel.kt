/*
 * Holds one question's AI writing-correction state on top of DefaultQuestionModel, adding the
 * attempt id and a status code that is turned into loading and failure flags when the object is
 * built.
 */
package com.elrelio.logic.module.question_v2.model

import com.elrelio.service_lib.api.bean.SubjectiveBaseCorrectionBean
import com.elrelio.service_lib.api.bean.SubjectiveSubmitAnswerBean

/**
 * ai 批改的解析
 * @property index Int
 * @property questionType Int
 * @property isVisible Boolean
 * @property isHistoryId Int
 * @property aICorrectionStatus Int
 * @property isLoading Boolean
 * @property isFailure Boolean
 * @property onAICorrectionShare ((SubjectiveSubmitAnswerBean?, SubjectiveBaseCorrectionBean?) -> Unit)?
 * @constructor
 */
data class WritingAICorrectionModel(
    override val index: Int,
    override val totalCount: Int,
    override val questionPaperId: Int,
    override val questionId: Int,
    override val questionType: Int,
    override var isFoldResolve: Boolean,
    override var isResolve: Boolean,
    override var timeCount: Int,
    override var isCollect: Boolean,
    override var isVisible: Boolean = false,
    var isHistoryId:Int,//是某次做题的id
    var aICorrectionStatus: Int,//4:批改失败，1:生成中

) : DefaultQuestionModel(
    index,
    totalCount,
    questionPaperId,
    questionId,
    questionType,
    isFoldResolve,
    isResolve,
    timeCount,
    isCollect,
    isVisible
){
    /**
     * Set by the owner after construction; as a body property it is left out of copy() and
     * equality.
     */
    var onAICorrectionShare:((SubjectiveSubmitAnswerBean?,SubjectiveBaseCorrectionBean?)->Unit)? =null
    /**
     * Fixed at construction (status 1 gives true); later changes to aICorrectionStatus do not
     * update it, though copy() recomputes it.
     */
    var isLoading = aICorrectionStatus == AI_CORRECTION_STATE_ING
    /**
     * Likewise fixed at construction: status 4 gives true, and any other status leaves both flags
     * false.
     */
    var isFailure = aICorrectionStatus == AI_CORRECTION_STATE_FAILURE
}
