/*
 * Wraps a model and a paper detail; each invoke repeats the deletePaperRecordLater call with that
 * detail.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.service_lib.api.bean.PaperDetail

private class SubmitPaperDeleteAction6(
    private val model: QuesBankProxyViewModel,
    private val detail: PaperDetail,
) : () -> Unit {
    override fun invoke() {
        model.deletePaperRecordLater(detail)
    }
}
