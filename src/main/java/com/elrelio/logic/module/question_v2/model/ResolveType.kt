/*
 * Maps the integer resolve type to show either all analyses or only the wrong ones.
 */
package com.elrelio.logic.module.question_v2.model

/**
 * 题目解析类型
 */
enum class ResolveType(val type: Int) {
    ALL_RESOLVE(1),
    WRONG_RESOLVE(0);

    companion object {

        /**
         * Unknown codes fall back to ALL_RESOLVE, so fromInt(5) returns ALL_RESOLVE.
         */
        fun fromInt(type: Int): ResolveType {
            return values().find { it.type == type } ?: ALL_RESOLVE
        }

        fun isWrongResolve(type: Int): Boolean {
            return type == WRONG_RESOLVE.type
        }

    }

}
