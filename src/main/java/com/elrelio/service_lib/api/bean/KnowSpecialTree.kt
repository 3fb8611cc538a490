/*
 * Models one node of a knowledge-point and exam-point tree for an expandable, multi-type list
 * adapter. The single `type` field acts as both the node's nesting level and its view type, and
 * `subList` holds its children. The overrides below read children only through `getSubItems`, so a
 * null `subList` counts as having no children.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 描述：知识点、考点数据结构（树结构）
 */
data class KnowSpecialTree(
    var choiceFlag: Int?,
    val collectCnt: Int?,
    val configExamCnt: Int?,
    val configQuesCnt: Int?,
    val examCnt: Int?,
    val id: Int?,
    val knowSpecialId: Int,
    val knowSpecialName: String?,
    val knowSpecialParentId: Int?,
    val knowSpecialSubCnt: Int?,
    val quesCnt: Int?,
    val remark: String?,
    val rightCnt: Int?,
    val specialErrorCnt: Int?,
    val specialExamCnt: Int?,
    val specialQuesCnt: Int?,
    val specialRightCnt: Int?,
    var subjectId: Int?,
    val specialAccuracy: String?,
    val lastKnowSpecialId: Int,
    val lastUploadTimestamp: Long,
    val quesCntAll: Int,
    val quesCntExam: Int,
    val studyDegree: Int,
    val studyDegreeChange: Int,
    var subList: MutableList<KnowSpecialTree>?,
    var recorded: Boolean = false,//是否已打点
    var serviceRecord: Boolean = false,//是否已记录
    var type: Int,
    val knowSpecialTypeName: String?,
    val knowSpecialDifficultyName: String?,
    val studyDegreeStar: Float,
    //掌握开关打开
    val degreeEnable: Boolean,
    // 是否开启主观题模式
    val subjectiveKnowSpecialFlag: Boolean?,
    val quesType: Int?
) : AbstractExpandableItem<KnowSpecialTree>(), MultiItemEntity {
    /**
     * The depth comes straight from `type`. A node with `type` 2 (`ITEM_TYPE_THIRD`) is treated as
     * level 2.
     */
    override fun getLevel(): Int {
        return type
    }

    /**
     * The view type is the same value as the level, so the level and the layout always change
     * together.
     */
    override fun getItemType(): Int {
        return type
    }

    /**
     * Goes through `getSubItems`, so a null `subList` gives false instead of throwing.
     */
    override fun hasSubItem(): Boolean {
        return subItems.isNotEmpty()
    }

    /**
     * When `subList` is null, each call returns a new empty list, so items added to that list are
     * never kept.
     */
    override fun getSubItems(): MutableList<KnowSpecialTree> {
        return subList ?: arrayListOf()
    }

    /**
     * Throws an index exception for any position outside the children, including every position
     * when `subList` is null.
     */
    override fun getSubItem(position: Int): KnowSpecialTree {
        return getSubItems()[position]
    }

    /**
     * The three item-type values are the values `type` takes. The three check values form a
     * separate set of selection states.
     */
    companion object {
        /**
         * 展示一级知识点
         */
        const val ITEM_TYPE_FIRST = 0

        /**
         * 展示二级知识点
         */
        const val ITEM_TYPE_SECOND = 1

        /**
         * 展示三级知识点
         */
        const val ITEM_TYPE_THIRD = 2

        /**
         * 未选中
         */
        const val UN_CHECK = 0

        /**
         * 选中整条线
         */
        const val CHECK_ALL = 1

        /**
         * 选中一条线
         */
        const val CHECK_LINE = 2
    }
}
