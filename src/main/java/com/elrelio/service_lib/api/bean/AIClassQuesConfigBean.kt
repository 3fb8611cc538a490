/*
 * Holds one adaptive-practice question setup as a data class whose fields are all nullable, so any
 * value may be absent. Only aistStatus is declared var, so it alone can change after construction;
 * its values are named by the companion constants.
 */
package com.elrelio.service_lib.api.bean

/**
 * <p>文件描述：智适应做题bean<p>
 */
data class AIClassQuesConfigBean(
	val aistStage: Int?,
	var aistStatus: Int?,
	val beginTime: Long?,
	val createTime: String?,
	val creater: String?,
	val dxRole: String?,
	val errorCntLogic: Int?,
	val errorCntMath: Int?,
	val errorQuesLogic: Int?,
	val errorQuesMath: Int?,
	val examYearCnt: Int?,
	val id: Int?,
	val joinTime: Any?,
	val knowSpecialId: Int?,
	val logicCnt: Int?,
	val mathCnt: Int?,
	val packageId: Int?,
	val remark: String?,
	val predictScore: Int?,
	val totalScore: Int?,
	val finishCntNeed: Int?,
	val finishCntReal: Int?,
	val subjectId: Int?
) {
	/**
	 * The status codes fall into bands with gaps between them: 0 to 3 for the test stage, 11 to 16
	 * for knowledge points, 21 to 23 for the exam, and 99 for the end.
	 */
	companion object {
		//状态
		const val AIST_STATUS_TEST_WAIT = 0
		const val AIST_STATUS_TEST_NOT = 1
		const val AIST_STATUS_TEST_SUBMIT = 2
		const val AIST_STATUS_ANALYSIS = 3
		const val AIST_STATUS_KNOW_WAIT = 11
		const val AIST_STATUS_KNOW_INIT = 12
		const val AIST_STATUS_KNOW_UNREACH = 13
		const val AIST_STATUS_KNOW_REACH_NEXT_KNOW = 14//下一个知识点
		const val AIST_STATUS_KNOW_REACH_NEXT_SUBJECT = 15//下一个科目
		const val AIST_STATUS_KNOW_REACH_FINAL = 16
		//状态23,21，22对应考试完成，待考试，考试中
		const val AIST_STATUS_EXAM_FINISH = 23
		const val AIST_STATUS_EXAM_WAIT = 21
		const val AIST_STATUS_EXAM_UNFINISH = 22
		const val AIST_STATUS_FINISH_END = 99
	}
}
