/*
 * Holds one study report as an immutable value: predicted score, ranking, study time, streaks,
 * question counts and per-subject lists, with many numbers paired with a display string.
 */
package com.elrelio.service_lib.api.bean

/**
 * Every property has a default, so the class can be built with no arguments and no property is
 * nullable.
 */
data class StudyReportDetail(
    val predictScore: Int = 0, // 预测成绩
    val predictScoreName: String = "",
    val defeatRatio: Int = 0, // 击败考生
    val defeatRatioName: String = "",
    val courseTimeList: List<CourseTime> = listOf(),
    val courseTimeTotal: Int = 0, // 总学习时长（累加）
    val courseTimeTotalName: String = "",
    val dailyStudy: Boolean = false, // 是否每天有在学习
    val dailyStudyCnt: Int = 0, // 连续学习天数
    val totalStudyCnt: Int = 0, // 累计学习天数
    val lastRefreshTime: String = "", // 上次刷新时间
    val quesCntTotal: Int = 0,
    val quesErrorTotal: Int = 0,
    val quesSubjectList: List<QuesSubject> = listOf(),
    val registerSpan: Int = 0, // 离报名还剩
    val registerTime: String = "",
    val studyDay: String = "",
    val todayCourseTime: Int = 0, // 今日课程学习时长
    val todayQuesCnt: Int = 0,
    val todayQuesError: Int = 0,
    val todaySubjectList: List<TodaySubject> = listOf(),
    val accuracy: String = "", // 正确率
)
