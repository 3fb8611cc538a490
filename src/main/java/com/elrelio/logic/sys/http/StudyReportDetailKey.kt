/*
 * Builds the study report detail cache key by passing its path through ApiCache.userSalt.
 */
package com.elrelio.logic.sys.http

internal object StudyReportDetailKey : () -> String {
    override fun invoke(): String = ApiCache.userSalt("studyreport/detail")
}
