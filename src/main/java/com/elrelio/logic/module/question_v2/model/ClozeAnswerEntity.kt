package com.elrelio.logic.module.question_v2.model

/**
 * @description: 完形题答案数据
 */
data class ClozeAnswerEntity(
    //空格index
    val index: Int,
    //题目id
    val quesId: Int,
    //小题答案文本
    val answerText: String,
    //答案文本是否是正确的,true为正确,false错误
    val isUserRight: Boolean,
    //是否已做解答 true已解析，false没有
    val isResolve: Boolean,
)
