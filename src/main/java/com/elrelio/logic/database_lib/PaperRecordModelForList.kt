/*
 * A slimmer progress record that keeps only the paper id, the counts, the question position and
 * the time.
 */
package com.elrelio.logic.database_lib

data class PaperRecordModelForList(
        var paperId: Int = 0,
        var totalCount: Int = 0,
        var answerCount: Int = 0,
        var quesIndex: Int = 0,
        var useTime: Int = 0
)
