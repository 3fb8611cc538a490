/*
 * Shared callback that hides a plan player view's loading dialog.
 */
package com.elrelio.logic.module.study.constracts

val hideLoadingDialogAction: (PlanPlayerView) -> Unit = {
    it.hideLoadingDialog()
}
