/*
 * Immutable holder of a record's flags, ids, texts, string list and counters; every property is
 * non-null without defaults, so construction must supply all fifteen.
 */
package com.elrelio.service_lib.api.bean

data class InsistDaily(

    val debugMsg: String,

    val isCurrentDay: Boolean,

    val isFinishDay: Boolean,

    val taskDayId: Int,

    val taskType: Int,

    val taskTypeName: String,

    val tipMessage: String,

    val title: String,

    val gxtName: String,

    val subjectList: List<String>,

    val taskNum: Int,

    val sectionNum: Int,

    val finishNum: Int,

    val finishQuesNum: Int,

    val sectionNumQues: Int,
)
