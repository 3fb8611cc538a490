/*
 * Pages results by offset; limit defaults to 100, and the nullable filterType to 0.
 */
package com.elrelio.service_lib.api.bean

data class QuesCollectRequest(
        val subjectId: String,
        val knowSpecialTree: KnowSpecialTree?,
        val offset: Int,
        val limit: Int = 100,
        var filterType: Int? = 0
)
