package com.elrelio.service_lib.api.bean

/**
 *最新一周学习情况返回的实体
 */
data class StudyWeekReport (
    val attendanceNum : Int?,//上课次数

    val beginTime : Long?,//开始时间

    val courseTimeList : List<Any?>?,

    val courseTimeWeek : Int?,//本周学习时间（秒）

    val courseTimeWeekHour : String?,//本周学习时间（小时）

    val courseTimeWeekName : String?, //课程学习名字

    val createTime : Any?,

    val creater : String?,

    val genkeNum : Int?,

    val genkePercent : Int?,

    val id : Int?,

    val quesCntWeek : Int?,

    val remark : String?,

    val sectionNum : Int?,

    val taskDayNumAll : Int?,

    val taskDayNumFinish : Int?,

    val taskNumAll : Int?,

    val taskNumFinish : Int?,

    val updateTime : Any?,

    val updater : String?,

    val userid : Int?,

    val version : Int?,

    val weekNumGxt : Int?,

    val weekStart : String?,

    val weekStartName : String?
)
