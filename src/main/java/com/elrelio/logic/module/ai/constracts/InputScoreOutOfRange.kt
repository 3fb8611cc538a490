/*
 * Stateless view callback that notifies the view of an out-of-range score input.
 */
package com.elrelio.logic.module.ai.constracts

internal object InputScoreOutOfRange : (MainSessionView) -> Unit {
    override fun invoke(viewNotify: MainSessionView) { viewNotify.inputScoreOutOfRange() }
}
