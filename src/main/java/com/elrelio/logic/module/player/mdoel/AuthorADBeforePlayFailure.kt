/*
 * Failure callback for the ad step, usable wherever a (Throwable?) -> Unit is expected.
 */
package com.elrelio.logic.module.player.mdoel

internal class AuthorADBeforePlayFailure(
        private val isEnd: Boolean,
        private val onContinue: (() -> Unit)?,
        private val handler: MBAPlayerDataHandler
) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        // A null error is not a failure, so neither onContinue nor playMainVod runs.
        e ?: return
        if (isEnd) onContinue?.invoke() else handler.playMainVod()
    }
}
