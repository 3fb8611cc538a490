/*
 * Maps integer mode codes to the two question-making modes and their display labels. Any code
 * other than 0 or 1 falls back to GroupPaper, so toMode(7) returns GroupPaper and toModeName(7)
 * returns its label.
 */
package com.elrelio.logic.module.question_v2.model

enum class MakeQuesMode(private val type: Int) {
    GroupPaper(0), FastQuestion(1);

    companion object {
        fun toMode(type: Int): MakeQuesMode {
            return when (type) {
                GroupPaper.type -> GroupPaper
                FastQuestion.type -> FastQuestion
                else -> GroupPaper
            }
        }

        fun toModeName(type: Int): String {
            return when (type) {
                GroupPaper.type -> "组卷"
                FastQuestion.type -> "刷题"
                else -> "组卷"
            }
        }

        fun isGroupPaper(type: Int): Boolean = type == GroupPaper.type

        fun isFastQuestion(type: Int): Boolean = type == FastQuestion.type
    }
}
