/*
 * Stateless view callback that reports a successful send to the view.
 */
package com.elrelio.logic.module.ai.constracts

internal object SendSuccess : (MainSessionView) -> Unit {
    override fun invoke(viewNotify: MainSessionView) { viewNotify.sendSuccess() }
}
