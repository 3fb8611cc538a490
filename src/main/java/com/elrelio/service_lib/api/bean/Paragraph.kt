/*
 * Immutable paragraph record holding its indexes, title, timing and audit fields plus its nested
 * Sentence list; as a data class it compares field by field.
 */
package com.elrelio.service_lib.api.bean

data class Paragraph(
    val beginTime:Long,
    val createTime: String,
    val createTimeName: String,
    val creater: String,
    val id: Int,
    val majorFlag: Int,
    val paragraphIndex: Int,
    val paragraphIndexList: List<Int>,
    val paragraphStart: String,
    val paragraphTitle: String,
    val remark: String,
    val sentenceIndex: Int,
    val sentenceList: List<Sentence>,
    val subjectiveRecordId: Int,
    val updateTime: String,
    val updater: String,
    val version: Int
)
