/*
 * Describes a practice paper with its answer counts and tip text, and only userPractice can
 * change.
 */
package com.elrelio.service_lib.api.bean

data class RandomPractice(
    val errorCnt: Int,
    val notCnt: Int,
    val paperDesc: String,
    val paperId: Int,
    val paperName: String,
    val rightCnt: Int,
    val tipMessage: String,
    var userPractice: Boolean
)
