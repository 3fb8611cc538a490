/*
 * Four integer counters for a paper attempt, each zero when omitted at construction.
 */
package com.elrelio.service_lib.api.bean

data class PaperRecord(
    val totalCount: Int=0,
    val signCount: Int=0,
    val signIndex: Int=0,
    val useTime: Int=0
)
