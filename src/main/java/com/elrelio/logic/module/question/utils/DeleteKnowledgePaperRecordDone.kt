/*
 * Runs the caller's callback first, then posts a BusEvent with code 77 on the default EventBus, so
 * subscribers are notified after the callback returns.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.common.res.constant.BusEvent

import org.simple.eventbus.EventBus

class DeleteKnowledgePaperRecordDone(
    private val callback: () -> Unit
) : () -> Unit {
    override fun invoke() {
        callback.invoke()
        EventBus.getDefault().post(BusEvent(BusEvent.EVENT_PAPER_RECORD_OR_QUES_MARKS_UPDATED))
    }
}
