/*
 * Collected-item record whose vals are fixed at construction; only the two trailing var flags can
 * change afterwards.
 */
package com.elrelio.service_lib.api.bean

data class MineCollect(
    val content: String,
    val createTime: String,
    val createTimeName: String,
    val creater: String,
    val id: Int,
    val isDel: Int,
    val knowId: Int,
    val paperName: String,
    val quesId: Int,
    val quesType: Int,
    val remark: String,
    val sign: String,
    val subject: Int,
    val subjectName: String,
    val tipMessage: String,
    val updateTime: String,
    val updater: String,
    val userSign: String,
    val userid: Int,
    val version: Int,
    val splitQues: Boolean? = false,
    var select: Boolean = false,
    var batchSelect: Boolean = false
)
