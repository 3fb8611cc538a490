/*
 * Maps integer session types from the backend onto the four page modes in two ways: a lenient
 * mapping that always returns a mode, and a strict lookup that returns null for missing or unknown
 * types.
 */
package com.elrelio.logic.module.ai.session.config

enum class SessionMode {
    FREE_CHAT,
    SELECT_SCHOOL,
    AI_QA,
    SET_SCHOOL,
    ;

    companion object {
        /**
         * 将后端会话类型映射为会话模式；未知类型回落到 FREE_CHAT，类型记为 0
         */
        fun fromBackendType(rawType: Int): Pair<SessionMode, Int> {
            return when (rawType) {
                4 -> SELECT_SCHOOL to rawType
                5 -> SET_SCHOOL to rawType
                1, 2, 3 -> AI_QA to rawType
                else -> FREE_CHAT to 0
            }
        }

        /**
         * Unlike fromBackendType, 0 maps to FREE_CHAT explicitly, and an unknown value such as 9
         * returns null instead of falling back.
         */
        fun findMode(rawType: Int?): SessionMode? {
            if (rawType==null){
                return null
            }
            return when (rawType) {
                0 -> FREE_CHAT
                1, 2, 3 -> AI_QA
                4 -> SELECT_SCHOOL
                5 -> SET_SCHOOL
                else -> null
            }
        }
    }
}
