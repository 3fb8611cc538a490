/*
 * Immutable value holder for one AI answer history entry: session state, the question's input,
 * school-choice details and remaining-count flags, all exposed as read-only properties.
 */
package com.elrelio.service_lib.api.bean

/**
 * Only the String? and Int? properties accept null; every other constructor argument is required
 * and non-null.
 */
data class AiAnswerHistoryVo(
    val askCnt: Int,
    val askEnable: Boolean,
    val id: Int,
    val quesId: Int,
    val sessionExpired: Boolean,
    val sessionId: String,
    val sourceType: Int,
    val imgUrl: String?,
    val inputContent: String?,
    val historyDate: String?,
    val schoolName: String?,
    val projectTypeName: String?,
    val schoolLevelName: String?,
    val majorTypeName: String?,
    val choiceSchoolStatus: Int,
    val choiceSchoolStatusName: String?,
    val aimScore: Int?,
    val selectSchoolCount: Int,
    val aiChoiceSchoolLeftCnt: Int,
    val reduceFreeCntFlag: Boolean,
    val enableThinking: Boolean,
    val routerPath: String?
)
