/*
 * Holds a subject score with its change since the previous one.
 */
package com.elrelio.logic.module.question_v2.utils

data class ESEntity(
        val subjectId: Int?,
        val score: Int = -1, //得分
        val changeScore: Int = 0,    //分数相比于上次的变化值
        val degreeEnable: Boolean,
        val symbol: String = ""
) {
    fun isUp(): Boolean = changeScore > 0

    fun isDown(): Boolean = changeScore < 0

    /**
     * The default score of -1 counts as invalid, so formatScore shows "--" instead.
     */
    fun ifValid(): Boolean {
        return score >= 0
    }

    fun formatScore(): String {
        return if (ifValid()) score.toString() else "--"
    }
}
