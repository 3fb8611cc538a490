/*
 * Holds an immutable snapshot of one option's check, correctness and exclusion flags, so any
 * change needs a new copy.
 */
package com.elrelio.logic.module.question_v2.model

data class QuesOptionEntity(
    val isUserCheck: Boolean,
    val isRight: Boolean,
    val isError: Boolean,
    val isEnableCheck: Boolean,
    val isExclude: Boolean,
    val userSign: String,
    val timeLong: Int, // 耗时
    val answer: String,
    val isLongPress: Boolean
)
