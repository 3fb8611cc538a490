/*
 * Holds one survey question with its image, text, choice type and answers.
 */
package com.elrelio.service_lib.api.bean

data class TrySeeSurveyQues(
    // 是否显示咨询模块
    val feedback: Int,
    val quesImg: String,
    val quesText: String,
    // 0单选 1多选
    val quesType: String,
    val trySeeAnswerVoList: List<TrySurveySeeAnswer>
) {

    /**
     * True only when feedback is exactly 1; 0 or any other value gives false.
     */
    fun isFeedBack(): Boolean {
        return feedback == 1
    }
}
