/*
 * Immutable data class holding one sentence record with its paragraph and sentence indexes, begin
 * time, comment, suggestion, version and creator and updater fields; equality compares all
 * nineteen properties.
 */
package com.elrelio.service_lib.api.bean

data class Sentence(
    val beginTime: Long,
    val createTime: String,
    val createTimeName: String,
    val creater: String,
    val id: Int,
    val majorFlag: Int,
    val paragraphId: Int,
    val paragraphIndex: Int,
    val remark: String,
    val sentence: String,
    val sentenceComment: String,
    val sentenceIndex: Int,
    val sentenceStart: String,
    val sentenceSuggest: String,
    val subjectiveRecordId: Int,
    val updateTime: String,
    val updater: String,
    val version: Int,
    val sentenceTitle: String
)
