/*
 * Wraps a sync outcome as either typed data or an HttpError for exhaustive matching.
 */
package com.elrelio.logic.module.question_v2.utils

import com.elrelio.logic.sys.http.HttpError

sealed interface SyncResult {
    data class Data<T>(val data: T) : SyncResult
    data class Error(val data: HttpError) : SyncResult
}
