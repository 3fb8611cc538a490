/*
 * Holds one subjective-question correction record as an immutable Kotlin data class, bundling
 * scores, status flags, times and nested paragraph, optimization and history objects into a single
 * value.
 */
package com.elrelio.service_lib.api.bean

/**
 * Only optimize, quesHistory, vdoingList and levelEnglish accept null; paragraphList and every
 * other property must be supplied, and equals, hashCode and copy cover them all.
 */
data class SubjectiveBaseCorrectionBean(
    val baseCorrection: String,
    val baseFlow: Boolean,
    val beginTime: Long,
    val createTime: String,
    val createTimeName: String,
    val creater: String,
    val detailCorrection: String,
    val exampleFlag: Boolean,
    val failReason: String,
    val historyId: Int,
    val id: Int,
    val majorFlag: Int,
    val optimize: Optimize?,
    val paragraphList: List<Paragraph>,
    val pigaiCnt: Int,
    val pigaiFlag: Int,
    val pigaiStatus: Int,
    val quesHistory: QuesHistory?,
    val quesId: Int,
    val quesType: Int,
    val recordId: Int,
    val remark: String,
    val result: String,
    val resultFlag: Boolean,
    val sameId: Int,
    val submitSource: Int,
    val summary: String,
    val updateTime: String,
    val updater: String,
    val userScore: Int,
    val userScoreName: String,
    val userSign: String,
    val userSignImg: String,
    val userid: Int,
    val vdoingList: List<Vdoing>?,
    val version: Int,
    val levelEnglish: String?,
)
