package com.elrelio.logic.module.study.adapter

/**
 * 科目分数信息
 */
data class SubjectScore(
    val scoreTotalName: String,
    val scoreCurName: String,
    val scoreAimName: String
)
