/*
 * Calls the callback, then posts BusEvent 77 on the default EventBus, so the event always follows
 * the callback.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.common.res.constant.BusEvent

import org.simple.eventbus.EventBus

class DeletePaperRecordAndQuesMarksDone(
    private val callback: () -> Unit
) : () -> Unit {
    override fun invoke() {
        callback.invoke()
        EventBus.getDefault().post(BusEvent(BusEvent.EVENT_PAPER_RECORD_OR_QUES_MARKS_UPDATED))
    }
}
