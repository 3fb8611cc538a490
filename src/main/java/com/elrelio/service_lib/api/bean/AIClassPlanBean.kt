/*
 * Holds one AI study-plan entry with nullable plan fields and a task list, presents itself to a
 * multi-type list adapter as a card row, and maps its aidxFlag code to a drawable icon.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.service_lib.R

/**
 * Description: AI分类学习计划数据类
 */
data class AIClassPlanBean(
    val aidxFlag: Int?,
    val aidxFlagName: String?,
    val beginTime: Long?,
    val examCnt: Int?,
    val knowSpecialType: Int?,
    val relaId: Int?,
    val studyDegree: Int?,
    val subjectId: Int?,
    val typeDesc: String?,
    val typeName: String?,
    val studyDegreeName: String?,
    val taskdList: MutableList<AIClassPlanTaskd>?,
) : MultiItemEntity {
    /**
     * Row type codes for the multi-item adapter; this bean itself always reports
     * TYPE_SECTION_CARD.
     */
    companion object {
        const val TYPE_SECTION_SUBJECT = 0
        const val TYPE_SECTION_CARD = 1
        const val TYPE_PLAN_ITEM = 2
        const val TYPE_HEADER = 3
    }
    override fun getItemType(): Int
        = TYPE_SECTION_CARD

    /**
     * Codes 3 and 8 share one icon, and a null aidxFlag, 7 or any other unlisted code falls back
     * to the same icon as code 1.
     */
    fun aiFlagImage(): Int {
        return when (aidxFlag) {
            1 -> R.drawable.ic_kaodian
            2 -> R.drawable.ic_ai_zhuanxiangkecheng
            3 -> R.drawable.ic_zhuanxianglianxi
            4 -> R.drawable.ic_ai_linianzhenti
            5 -> R.drawable.ic_ai_chongcitifen
            6 -> R.drawable.ic_ai_dao_xue
            8 -> R.drawable.ic_zhuanxianglianxi
            else -> R.drawable.ic_kaodian
        }
    }
}
