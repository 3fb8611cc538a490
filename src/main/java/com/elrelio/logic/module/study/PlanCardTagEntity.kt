/*
 * Header row for a plan group, holding the plan type, state type, label, an optional editable
 * count and a flag for the feedback button.
 */
package com.elrelio.logic.module.study

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 学习计划tag
 * @param planType 大类计划
 * @param stateType 小类计划标签
 * @param tagName 标签名字
 * @param editableCount 可编辑数量
 * @param feedbackVisible 反馈按钮是否展示
 */
data class PlanCardTagEntity(
    val planType: Int,
    val stateType: Int,
    val tagName: String,
    val editableCount: Int = 0,
    val feedbackVisible: Boolean = false

) : MultiItemEntity {
    /**
     * Fixed at 0 for every tag, whatever its stateType.
     */
    override fun getItemType(): Int = 0
}
