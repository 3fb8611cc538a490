/*
 * Holds one score with its date text and an optional display label for that date.
 */
package com.elrelio.logic.module.question_v2.view

data class ScorePoint(
    val score: Int,
    val date: String,
    val dateName: String = ""
)
