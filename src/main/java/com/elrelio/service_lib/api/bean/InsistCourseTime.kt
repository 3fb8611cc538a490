/*
 * Plain data for one course-time record, with no logic of its own; createTime and updateTime are
 * typed Any, so callers must check their runtime type before use.
 */
package com.elrelio.service_lib.api.bean

data class InsistCourseTime (
        val courseTime: String,
        val courseTimeHour: String,
        val courseTimeClass: String,
        val courseTimeClassHour: String,
        val courseTimeClassName: String,
        val courseTimeName: String,
        val createTime: Any,
        val creater: String,
        val id: Int,
        val remark: String,
        val updateTime: Any,
        val updater: String,
        val userid: Int,
        val version: Int,
        val weekStart: String,
        val weekStartName: String)
