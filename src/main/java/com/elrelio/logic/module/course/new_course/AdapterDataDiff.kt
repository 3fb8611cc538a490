package com.elrelio.logic.module.course.new_course

/**
 * 用于存储适配器数据变化的差异信息
 */
data class AdapterDataDiff(
    val oldIndex: Int,
    val newIndex: Int,
    val needScroll: Boolean,
    val timestamp: Long = System.currentTimeMillis()
)
