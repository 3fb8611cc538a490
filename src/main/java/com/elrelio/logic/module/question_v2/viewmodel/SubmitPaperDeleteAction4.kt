/*
 * Captures the model and paper detail at construction; invoking it calls deletePaperRecordLater
 * with that detail.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.service_lib.api.bean.PaperDetail

private class SubmitPaperDeleteAction4(
    private val model: QuesBankProxyViewModel,
    private val detail: PaperDetail,
) : () -> Unit {
    override fun invoke() {
        model.deletePaperRecordLater(detail)
    }
}
