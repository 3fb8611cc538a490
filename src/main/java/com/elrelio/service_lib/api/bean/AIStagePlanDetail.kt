/*
 * Represents one stage of an AI study plan as an item of a multi-type list adapter. The item's
 * layout type is picked from isFirst, and per-subject entries are found by subject id.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class AIStagePlanDetail(
    val id: Int,
    val aimStageAi: String?,
    val contentAi: String?,
    val createTime: String?,
    val stageName: String?,
    val stageIndex: Int,
    val summaryAi: String?,
    val timeArrange: String?,
    val subjectList: List<AIStagePlansSubject>?,
    var isFirst: Boolean = false
) : MultiItemEntity {

    /**
     * isFirst is a var that defaults to false. A caller must set it on the leading item before
     * rendering for that item to get STYLE_TYPE_FIRST.
     */
    override fun getItemType(): Int {
        return if (isFirst) STYLE_TYPE_FIRST else STYLE_TYPE_NORMAL
    }

    /**
     * Returns the first subject whose subjectId is 1, or null when the list is null, empty or has
     * no match. getMath and getWrite do the same with ids 2 and 4.
     */
    fun getLogic(): AIStagePlansSubject? {
        return subjectList?.firstOrNull { it.subjectId == 1 }
    }

    fun getMath(): AIStagePlansSubject? {
        return subjectList?.firstOrNull { it.subjectId == 2 }
    }

    fun getWrite(): AIStagePlansSubject? {
        return subjectList?.firstOrNull { it.subjectId == 4 }
    }

    companion object {
        const val STYLE_TYPE_FIRST = 1
        const val STYLE_TYPE_NORMAL = 2
    }
}
