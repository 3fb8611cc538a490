/*
 * Generated plan status codes: -1 marks expired, and 0 through 3 are the wait, loading, success
 * and failure steps.
 */
package com.elrelio.logic.module.ai.mdoel

object AIGeneratePlanStatus {
    const val STATUS_EXPIRED = -1
    const val STATUS_WAIT = 0
    const val STATUS_LOADING = 1
    const val STATUS_SUCCESS = 2
    const val STATUS_FAILURE = 3
}
