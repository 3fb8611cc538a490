/*
 * Immutable value holding score data for one target, keyed by a non-null integer id.
 */
package com.elrelio.service_lib.api.bean

/**
 * Rates, counts and years stay nullable strings; every score field is a nullable integer.
 */
data class AiAimScore(
    val id: Int,
    val enrollRate: String?,
    val enrollRateYear: String?,
    val retestNum: String?,
    val retestYear: String?,
    val toenrollNum: String?,
    val toenrollYear: String?,
    val suggestScore: Int?,
    val scoreTable: String?,
    val minScore: Int?,
    val minEnglishScore : Int?,
    val minSynthesisScore : Int?,
    val suggestEnglishScore : Int?,
    val suggestSynthesisScore : Int?,
    val title : String?
)
