/*
 * Fixed study report guide cache key, used as is without ApiCache.userSalt.
 */
package com.elrelio.logic.sys.http

internal object StudyReportGuideKey : () -> String {
    override fun invoke(): String = "studyreport/guide"
}
