/*
 * A no-argument callback that, when invoked, hands its stored paper detail to the model's
 * deletePaperRecordLater.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.service_lib.api.bean.PaperDetail

private class SubmitPaperDeleteAction5(
    private val model: QuesBankProxyViewModel,
    private val detail: PaperDetail,
) : () -> Unit {
    override fun invoke() {
        model.deletePaperRecordLater(detail)
    }
}
