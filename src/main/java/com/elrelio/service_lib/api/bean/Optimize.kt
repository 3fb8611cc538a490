/*
 * The AI polish of a written answer: a summary and the polished text (lines separated by "\n").
 */
package com.elrelio.service_lib.api.bean

data class Optimize(
    val optimizeSummary: String,
    val optimizeContent: String?
)
