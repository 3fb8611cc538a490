/*
 * A no-argument callback holding a fixed paper detail; every invoke forwards it to
 * deletePaperRecordLater.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.service_lib.api.bean.PaperDetail

private class SubmitPaperDeleteAction3(
    private val model: QuesBankProxyViewModel,
    private val detail: PaperDetail,
) : () -> Unit {
    override fun invoke() {
        model.deletePaperRecordLater(detail)
    }
}
