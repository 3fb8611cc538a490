/*
 * Settings record whose four option lists are var, so they can be reassigned after construction
 * while the other fields stay fixed.
 */
package com.elrelio.service_lib.api.bean

data class QuesSettingBean(
	val beginTime: Long?,
	val createTime: Any?,
	val creater: String?,
	var difficultyList: List<Difficulty>,
	val examCnt: Int,
	var examWayList: List<ExamWay>,
	val id: Int?,
	var knowSpecialFlagList: List<KnowSpecialFlag>,
	var paperStoreList: List<PaperStoreSetting>,
	val remark: String?,
	val subjectId: Int?,
	val updateTime: Any?,
	val updater: String?,
	val userid: Int?,
	val version: Int?
) {
	companion object {
		/**
		 * Distinct int tags, 0 and 1, which this class itself never reads.
		 */
		const val HEADER = 0
		const val BODY = 1
	}
}
