package com.elrelio.service_lib.api.bean

/**
 * 科目接口
 */
data class TodaySubject(
    val id : Int,
    val knowId : Int,
    val quesCnt : Int,
    val quesError : Int,
    val remark : String,
    val studyDay : String,
    val subject : Int,
    val subjectName : String,
    val version : Int
)
