/*
 * Adapts a suspended coroutine to a one-argument callback, resuming it with the delivered paper
 * record, or null when none was found.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.database_lib.PaperRecordModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class PaperRecordResumeCallback1(
    private val sup: Continuation<PaperRecordModel?>,
) : Function1<PaperRecordModel?, Unit> {

    /**
     * Must be called at most once, since a continuation can be resumed only one time.
     */
    override fun invoke(model: PaperRecordModel?) {
        sup.resume(model)
    }
}
