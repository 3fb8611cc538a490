/*
 * Holds one subject's stage data, its block list and right-side text as item type 3 of a
 * multi-type list.
 */
package com.elrelio.logic.module.study.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity

data class AIStageSubjectBean(
    val stageState: Int,
    val summaryAi: String,
    val subjectId: Int,
    val stageStatus: Int,
    val blockData: List<SubjectBlockBean>,
    val subjectRight: CharSequence?
) : MultiItemEntity {
    override fun getItemType(): Int = 3
}
