/*
 * Describes one filter card built from a choice-school question. Only isEditFilter and the
 * contents of selectedIds change after creation.
 */
package com.elrelio.logic.module.ai.mdoel

/**
 * Unless maxSelectCount is passed, it is 1 for single choice and Int.MAX_VALUE for multiple
 * choice.
 */
data class FilterCardConfig(val businessId : Int,
    val title: String,
    val layoutType: Int,
    val tagList : List<TagItem>,
    val targetScore: FilterCardTargetScore? = null,
    val multiple: Boolean = false,
    /** 能选择的最大数量 */
    val maxSelectCount : Int = if (multiple) {Int.MAX_VALUE} else {1},
    val showConfirmBtn : Boolean = true,
    val showTipIcon : Boolean = false,
    /** 默认是否折叠 */
    val defaultCollapse: Boolean = false,
    /** 是否处于编辑状态 */
    var isEditFilter: Boolean = false,
    /** 已选中的id */
    val selectedIds: MutableList<Any> = mutableListOf()
)
