/*
 * Holds editable suggested English, synthesis and total scores beside their fixed minimums.
 */
package com.elrelio.logic.module.ai.mdoel

data class FilterCardTargetScore(
    var englishScore: Int,
    var synthesisScore: Int,
    var suggestScore: Int,
    val minEnglishScore: Int,
    val minSynthesisScore: Int,
    val minSuggestScore: Int
)
