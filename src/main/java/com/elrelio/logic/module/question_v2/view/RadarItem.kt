/*
 * Holds one labeled radar value with its scale maximum, default 5.
 */
package com.elrelio.logic.module.question_v2.view

data class RadarItem(
    val label: String,
    val value: Float,
    val maxValue: Float = 5f
)
