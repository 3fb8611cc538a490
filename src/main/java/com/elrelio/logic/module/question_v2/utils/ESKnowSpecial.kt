/*
 * Models a knowledge point as a node in an expandable, multi-type list; type is both its row view
 * type and nesting level, and knowledgeList holds the child nodes shown when it expands.
 */
package com.elrelio.logic.module.question_v2.utils

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 展示被degreeLevel分类后的考点
 */
data class ESKnowSpecial(
        val type: Int,  //同时作为 item 类型和层级
        val knowledgeId: Int,
        val knowledgeName: String?,
        val comprehendScore: Int,
        val changeScore: Int,
        val knowledgeTag: String?,
        val isLast: Boolean,
        val degreeEnable: Boolean,
        val studyDegreeStar: Float,
        val knowledgeDifficultyTag: String?,
        val subjectId: Int?,
        val examCnt: Int,
        val knowledgeList: MutableList<ESKnowSpecial> = mutableListOf()
) : AbstractExpandableItem<ESKnowSpecial>(), MultiItemEntity {
    override fun getItemType(): Int {
        return type
    }

    /**
     * Sharing type for level means each view type is tied to one nesting depth.
     */
    override fun getLevel(): Int {
        return type
    }

    override fun hasSubItem(): Boolean {
        return knowledgeList.isNotEmpty()
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    override fun getSubItems(): MutableList<ESKnowSpecial> {
        return knowledgeList
    }

    fun showRatingBar(): Boolean {
        return subjectId == 1 || subjectId == 2
    }

    /**
     * Halves the stored value, so 7 becomes 3.5 stars.
     */
    fun getStarProgress(): Float {
        return studyDegreeStar / 2f
    }

    fun isLogicAndMath(): Boolean {
        return subjectId == 1 || subjectId == 2
    }

    fun isEnglishAndWrite(): Boolean {
        return subjectId == 3 || subjectId == 4
    }

}
