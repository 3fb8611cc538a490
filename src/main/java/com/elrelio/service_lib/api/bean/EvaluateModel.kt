/*
 * Plain data holder for an evaluation text with its score and section id.
 */
package com.elrelio.service_lib.api.bean

data class EvaluateModel(
    val evaluate: String,
    val score: Int,
    val sectionId: Int
)
