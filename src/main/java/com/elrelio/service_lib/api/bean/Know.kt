/*
 * Groups question count, error count and error ratio for one knowSpecialId.
 */
package com.elrelio.service_lib.api.bean

data class Know(
        val errorCnt: Int,
        val errorRatio: Int,
        val knowSpecialId: Int,
        val knowSpecialName: String,
        val quesCnt: Int
)
