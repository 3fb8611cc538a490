/*
 * Holds a draft and a text mark for one question within a paper, exam and room.
 */
package com.elrelio.logic.database_lib

data class QuesMarkModel(
        var examId: Int = 0,

        var roomId: Int = 0,

        var paperId: Int = 0,

        var quesId: Int = 0,

        var draft: String = "",

        var textMark: String = ""
)
