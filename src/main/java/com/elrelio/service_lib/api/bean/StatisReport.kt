/*
 * Holds one user's statistics report as an immutable value: accuracy, practice attendance, course
 * time, question and error counts, task counts and genke figures. Most of these come with
 * class-average, class-maximum or package-maximum counterparts for comparison. As a data class it
 * gets equals, hashCode, toString, copy and componentN from all forty-five constructor properties.
 */
package com.elrelio.service_lib.api.bean

/**
 * Every property is a non-null val, so all values must be supplied at construction. createTime and
 * updateTime are typed Any, so they accept any non-null value. Course time is held three ways, as
 * an Int, an Hour string and a Name string, and nothing here keeps them consistent.
 */
data class StatisReport(
    val accuracy: String,//正确率
    val accuracyAvgClass: String,//班级平均
    val attendanceNum: Int,//练习人次
    val attendanceNumAvgClass: Int,//班级平均人次
    val attendanceNumMaxClass: Int,//班级最高
    val attendanceNumMaxPackage: Int,
    val courseTimeAvgClass: Int,//班级平均时长
    val courseTimeAvgClassHour: String,//班级平均时长hour
    val courseTimeAvgClassName: String,//班级平均时长名字
    val courseTimeMaxClass: Int,//班级最高时长
    val courseTimeMaxClassHour: String,//班级最高时长hour
    val courseTimeMaxClassName: String,//班级最高时长名字
    val courseTimeMaxPackage: Int,
    val courseTimeMaxPackageHour: String,
    val courseTimeMaxPackageName: String,
    val courseTimeTotal: Int,//我的时长
    val courseTimeTotalName: String,//我的时长名字
    val courseTimeTotalHour: String,//我的时长hour
    val createTime: Any,
    val creater: String,
    val id: Int,
    val quesCntAvgClass: Int,//平均做题量
    val quesCntMaxClass: Int,//班级最高做题量
    val quesCntMaxPackage: Int,
    val quesCntTotal: Int,//我的做题量
    val quesErrorTotal: Int,//错题数
    val quesErrorTotalClass: Int,//班级错题数
    val remark: String,
    val taskNumAll: Int,//任务总数
    val taskNumAvgClass: Int,//班级平均任务数
    val taskNumFinish: Int,//已完成任务数
    val taskNumMaxClass: Int,
    val taskNumMaxPackage: Int,
    val updateTime: Any,
    val updater: String,
    val userid: Int,
    val version: Int,
    val genkeClassAvgPercent: Int,//班级平均
    val genkeClassMaxPercent: Int,//班级最高
    val genkeMyPercent: Int,
    val genkeNum: Int,
    val genkeNumClassAvg: Int,//班级平均
    val genkeNumClassMax: Int,//班级最高
    val genkeNumRoleMax: Int,
    val genkeRoleMaxPercent: Int//同类角色最高
)
