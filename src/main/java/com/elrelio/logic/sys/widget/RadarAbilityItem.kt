package com.elrelio.logic.sys.widget

/**
 * 雷达能力维度数据
 * [label]：维度名称
 * [value]：当前值
 * [backgroundValue]：背景值（可用于对比目标值）
 * [maxValue]：当前维度的最大值
 */
data class RadarAbilityItem(
    val label: String,
    val value: Float,
    val backgroundValue: Float = 0f,
    val maxValue: Float = 5f
)
