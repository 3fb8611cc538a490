/*
 * Bundles a subject id, an optional KnowSpecialTree, a keepPractice flag, a filter type and a
 * limit into one value.
 */
package com.elrelio.service_lib.api.bean

data class CollectPaper(
        val subjectId: Int, val knowSpecialTree: KnowSpecialTree?,
        val keepPractice: Boolean,
        val filterType: Int, val limit: Int
)
