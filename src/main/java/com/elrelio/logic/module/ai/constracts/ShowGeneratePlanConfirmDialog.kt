/*
 * View callback that passes the stored status to the generate-plan confirm dialog when invoked.
 */
package com.elrelio.logic.module.ai.constracts

internal class ShowGeneratePlanConfirmDialog(private val status: Int) : (MainSessionView) -> Unit {
    override fun invoke(viewNotify: MainSessionView) {
        viewNotify.showGeneratePlanConfirmDialog(status)
    }
}
