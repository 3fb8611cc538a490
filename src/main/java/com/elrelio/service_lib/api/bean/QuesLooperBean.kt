package com.elrelio.service_lib.api.bean

/**
 * 上次题库基本信息
 * @property id Int?
 * @property updateTime Any?
 * @property creater String?
 * @property updater String?
 * @property version Int?
 * @property remark String?
 * @property userid Int?
 * @property examCnt Int?
 */
data class QuesLooperBean(
	val creater: String?,
	val examCnt: Int?,
	val examDaysCnt: Int?,
	val id: Int?,
	val remark: String?,
	val rightCnt: Int?,
	val todayExamCnt: Int?,
	val todayRightCnt: Int?,
	val updateTime: Any?,
	val updater: String?,
	val userid: Int?,
	val version: Int?,
	// 正确率
	val todayAccuracy:String?,
	val totalAccuracy:String?
)
