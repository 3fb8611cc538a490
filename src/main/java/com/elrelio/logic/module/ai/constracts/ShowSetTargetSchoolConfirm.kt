/*
 * View callback that holds a session message and passes it to the set-target-school confirmation
 * dialog when invoked.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.logic.module.ai.mdoel.AISessionMsg

internal class ShowSetTargetSchoolConfirm(private val msg: AISessionMsg) : (MainSessionView) -> Unit {
    override fun invoke(viewNotify: MainSessionView) { viewNotify.showSetTargetSchoolConfirmDialog(msg) }
}
