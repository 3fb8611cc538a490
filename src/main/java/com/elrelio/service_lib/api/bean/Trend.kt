/*
 * Holds one day's entry in a study trend: predicted score, study degree, and its weekday and date
 * labels.
 */
package com.elrelio.service_lib.api.bean

/**
 * Score, degree, weekday and day fields are non-null; the other fields may be null.
 */
data class Trend(
    val beginTime: Long?,
    val createTime: Any?,
    val creater: String?,
    val id: Int?,
    val predictScore: Int,
//    预测分数
    val weekStartName:String,
//    周几名字
    val remark: String?,
    val updateTime: Any?,
    val updater: String?,
    val version: Int?,
    val weekStart: String,
//    周几
    val studyDay:String,
//    studyDay 比如4/15
    val studyDegree:Int,
//    学习率
    val studyDayName:String?
//    studyDayName,正常大小写
)
