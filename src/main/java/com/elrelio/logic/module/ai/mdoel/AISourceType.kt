/*
 * Integer codes for a message's source; SELECT_SCHOOL and AI_CLASS both count as school selection.
 */
package com.elrelio.logic.module.ai.mdoel

object AISourceType {
    const val NONE = 0
    const val PHOTOGRAPH = 1
    const val TEXT = 2
    const val QUESTION = 3
    const val SELECT_SCHOOL = 4
    const val AI_CLASS = 5

    // 选校与 AI 课程来源均视为选校流程
    fun isSelectSchool(state: Int): Boolean {
        return state == SELECT_SCHOOL || state == AI_CLASS
    }
}
