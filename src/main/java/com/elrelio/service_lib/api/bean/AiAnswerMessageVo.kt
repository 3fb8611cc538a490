/*
 * Carries one AI answer message as an immutable value: text, image and routing fields, integer
 * type and status codes, and nullable payloads such as videos, an exercise, school data and a task
 * card, any of which may be absent.
 */
package com.elrelio.service_lib.api.bean

/**
 * Only inputText has a default value, so every other field must be passed on construction; code
 * reading the payload fields must handle null.
 */
data class AiAnswerMessageVo(
    val analysisVideo: QuesVideo?,  //  精讲
    val answerType: Int, //询问答案类型
    val courseExplainList: List<QuesVideo>?,    //  课程讲解
    val exercise: AiAnswerQuesExerciseVo?,
    val choiceSchoolQues: AIAnswerChoiceSchool?,  //  问院校
    val userChoiceSchoolQuesList: List<SchoolFormItem>?,  //  志愿填报表
    val userMatchSchoolList: List<AISchoolInfo>?,  //  匹配院校
    val userTargetSchoolVo: AISchoolInfo?,
    val userAimSCoreVo: AiAimScore?,
    val aiAnswerDxPlanStatusVo: AIAnswerDxPlanStatus?,
    val aiAnswerChoiceFailVo: AIAnswerChoiceFail?,
    val aiAnswerTaskCardVo: AiAnswerTaskCardVo?,  //  任务卡片
    val nextQuesBusinessType: Int,
    val genFlag: Int,
    val historyId: Int,
    val id: Int,
    val imgUrl: String?,
    val likeStatus: Int,
    val msgContent: String?,
    val msgExtra: String?,
    val msgFrom: Int,
    val msgModel: Int,
    val routerUrl: String?,
    val searchQuesList: List<QuesDetail>?,
    val sendType: Int,
    val shortcutType: Int,
    val sourceType: Int,
    val showFlag: Boolean,
    val inputText: String? = "",
    val inputType: Int,
    val inputEnableFlag: Boolean

) {
    /**
     * Unlike the outer payloads, every field except studyDegree is non-null.
     */
    data class AiAnswerQuesExerciseVo(
        val difficultyLevel: String,
        val exerciseContent: String,
        val exerciseTitle: String,
        val routerUrl: String,
        val studyDegree: String?

    )
}
