package com.elrelio.logic.module.study.adapter

/**
 * 代表科目
 */
data class SubjectBlockBean(
    val key: String,
    val curValue: String,
    val totalValue: String
)
