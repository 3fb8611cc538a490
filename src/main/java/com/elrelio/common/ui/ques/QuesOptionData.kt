/*
 * Holds one answer option's text, tag, signs and display flags.
 */
package com.elrelio.common.ui.ques

data class QuesOptionData(
    val content: String,
    val tag: Int,
    val sign: String,
    val userSign: String,
    val quesSign: String,
    val exclude: Boolean,
    val enable: Boolean
)
