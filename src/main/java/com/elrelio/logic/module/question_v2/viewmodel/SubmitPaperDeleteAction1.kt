/*
 * A no-argument callback that, when invoked, passes its stored paper detail to
 * deletePaperRecordLater on the model.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.service_lib.api.bean.PaperDetail

private class SubmitPaperDeleteAction1(
    private val model: QuesBankProxyViewModel,
    private val detail: PaperDetail,
) : () -> Unit {
    override fun invoke() {
        model.deletePaperRecordLater(detail)
    }
}
