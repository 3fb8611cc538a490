/*
 * Records how far a section's video was played and whether it finished.
 */
package com.elrelio.service_lib.api.bean.aiEdu

data class AiTaskVideoRecord(
    var isFinish: Boolean,//	boolean 是否完成
    var playPercent: Int,//	Number 完成百分比
    val playTimeLong: Int,//	Number 完成时长
    val playTimeLongName: String,//	string 完成时长，固定格式
    val sectionId: String,//	string 课程节id
)
