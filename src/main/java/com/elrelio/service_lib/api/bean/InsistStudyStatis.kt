/*
 * Immutable record of one user's study statistics: task counts, attendance and audit fields, with
 * equals, hashCode and copy generated from its val properties.
 */
package com.elrelio.service_lib.api.bean

data class InsistStudyStatis(
    val attendanceNum: Int,
    val createTime: String,
    val creater: String,
    val debugMsg: String,
    val gxtName: String,
    val id: Int,
    val isDel: Int,
    val remark: String,
    val taskNumAll: Int,
    val taskNumFinish: Int,
    val tipMessage: String,
    val updateTime: String,
    val updater: String,
    val userid: Int,
    val version: Int
)
