/*
 * Holds one subjective question's state, adding OCR image paths and an OCR state to the shared
 * question fields passed to DefaultQuestionModel. initOCR, startOCR and resultOCR each set that
 * state and then push it to the object getIQuestion returns, if there is one. isSuccessOCR and
 * isFailureOCR read the state back.
 */
package com.elrelio.logic.module.question_v2.model

data class SubjectivityQuesModel(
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

    val routerPathExample: String?, // 范文示例点击跳转路由
    val subjectiveTipMsg: String?, // 主观题答题：界面提示语
    val routerSubjectivePg: String?, // 主观题答题：答题组图配置页面
    var remoteOCRPath: List<String>?, // 主观做题，OCR服务端的图片
    var localOCRPath: List<String>?, // 主观做题，OCR本地的图片
    val showKeepPracticing: Boolean = false, // 主观题答题：显示“继续练习”
    val isSingleSubjective: Boolean = false, // 主观题答题：是否是单个主观题

) :DefaultQuestionModel(
    index = index,
    totalCount = totalCount,
    questionPaperId = questionPaperId,
    questionId = questionId,
    questionType = questionType,
    isFoldResolve = isFoldResolve,
    isResolve = isResolve,
    timeCount = timeCount,
    isCollect = isCollect,
    isVisible =isVisible
){
    // OCR状态：0 初始，1 识别中，2 成功，3 失败
    private var quesOCRState: Int = OCR_STATE_IDLE

    /**
     * Runs after the constructor, so a question created with server-side OCR images starts in the
     * success state (2) rather than 0.
     */
    init {
        // 主观题答题：是否显示OCR的卡片
        if (!remoteOCRPath.isNullOrEmpty()) {
            resultOCR(true)
        }
    }

    fun initOCR() {
        quesOCRState = OCR_STATE_IDLE
        iQuestion?.onSubjectiveOCRStateChange(quesOCRState)
    }

    fun startOCR() {
        quesOCRState = OCR_STATE_LOADING
        iQuestion?.onSubjectiveOCRStateChange(quesOCRState)
    }

    /**
     * Maps true to 2 and false to 3, and always sends the state change, even when the state is
     * unchanged.
     */
    fun resultOCR(isSuccess: Boolean) {
        if (isSuccess) {
            quesOCRState = OCR_STATE_SUCCEED
        }
        if (!isSuccess) {
            quesOCRState = OCR_STATE_FAILURE
        }
        iQuestion?.onSubjectiveOCRStateChange(quesOCRState)
    }

    fun isSuccessOCR(): Boolean {
        return quesOCRState == OCR_STATE_SUCCEED
    }

    fun isFailureOCR(): Boolean {
        return quesOCRState == OCR_STATE_FAILURE
    }

    fun clearOCRPath() {
        remoteOCRPath = null
        localOCRPath = null
    }

}
