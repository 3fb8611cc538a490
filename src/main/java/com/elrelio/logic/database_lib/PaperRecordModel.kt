/*
 * Holds one paper's progress: its ids, the answered and total counts, the question position and
 * the time used.
 */
package com.elrelio.logic.database_lib

/**
 * Every property has a default, so the class can also be built with no arguments.
 */
data class PaperRecordModel(
        var examId: Int = 0,

        var roomId: Int = 0,

        var paperId: Int = 0,

        var knowId: Int = 0,

        var subject: Int = 0,

        var paperDetail: String = "",

        var totalCount: Int = 0,

        var answerCount: Int = 0,

        var lastAnswerId: Int = 0,

        var quesIndex: Int = 0,

        var useTime: Int = 0,

        var examType: Int = 0
)
