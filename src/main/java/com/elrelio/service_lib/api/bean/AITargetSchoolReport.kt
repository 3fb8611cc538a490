package com.elrelio.service_lib.api.bean

/**
 * AI考研院校-报告
 */
data class AITargetSchoolReport(
	val historyId: Int,
	val schoolId: Int,
	val aiAnswerSchoolVo: AISchoolInfo,

	val backgroundMatchScore: Int,
	val backgroundMatchScoreName: String?,
	var reportStatus: Int,

	val generalComment: String?,
	val schoolLevelName: String,

	val workScoreTypeName: String,
	val workScoreName: Int,
	val workScore: Int,
	val studyScore: Int,
	/** 专业相关性 */
	val studyScoreTypeName: String,
	val studyScoreName: Int,

	val eduScore: Int,
	val eduScoreName: Int,
	/** 学历 */
	val eduScoreTypeName: String,

	val historyScore: String?,
	val scoreRule: String?,
	val retestNum: String?,
	val retestYear: String?,
	val enrollRate: String?,
	val enrollRateYear: String?,
	val toenrollNum: String?,
	val toenrollYear: String?,
	val matriculateScore: String?,

	val suggestScore: String?,
	val examSuggest: String?,
	val aiSuggest: String?,

	val wechatCrmKey: String?,
)
