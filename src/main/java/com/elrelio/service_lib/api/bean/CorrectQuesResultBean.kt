/*
 * Carries one question's correction result as nullable values, plus a mutable submit type, reset
 * flag and an answer kept outside the constructor.
 */
package com.elrelio.service_lib.api.bean

import kotlin.text.isNullOrBlank

data class CorrectQuesResultBean(
    val comment: String?,
    val pgStatus: Int?,
    val pgTaskId: Int?, //任务Id
    val ques: CorrectQues?,
    val quesId: Int?,
    val remark: String?,
    val score: Int?,//批改得分
    val scoreName: String?,//分数等级
    val submitStatus: Int?,
    var submitType: Int?,
    val userScore: Int?,
    val wechatUrl: String?,
    var resetAnswer: Boolean =false
) {

    /**
     * 答案，可能是空字符串或者null，统一为null
     */
    var userAnswer: String? = null
        get() {
            return if (field.isNullOrBlank()) {
                null
            } else {
                field
            }
        }

    fun hasEdit(): Boolean {
        // True only when submitStatus is exactly 1; null or any other value gives false.
        return submitStatus != null && submitStatus == 1
    }

}
