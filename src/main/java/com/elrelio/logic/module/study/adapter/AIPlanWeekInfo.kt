/*
 * Holds one weekly study-plan row for a multi-type list: subject, special knowledge item, finished
 * versus real time and question counts, study degree and an optional AI summary.
 */
package com.elrelio.logic.module.study.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity

data class AIPlanWeekInfo(
    val subject: Int,

    val subjectName: String,

    val showSubject: Boolean,

    val knowSpecialType: Int?,

    val knowSpecialName: String,

    val timeLongFinishName: String,

    val timeLongRealName: String,

    val quesCntFinish: Int,

    val quesCntReal: Int,

    val studyDegreeName: String,

    val studyDegree: Int,

    val summaryAi: String?,

    val knowSpecialFlag: Int,

    val showTotal:Boolean

) : MultiItemEntity {

    /**
     * The fixed type 4 tells a multi-item adapter which layout to use for every row of this class.
     */
    override fun getItemType() = 4
}
