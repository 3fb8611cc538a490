/*
 * Runs the callback, then posts BusEvent(77) on the default EventBus, in the same way as the
 * store-type done handler.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.common.res.constant.BusEvent

import org.simple.eventbus.EventBus

internal class DeleteRandomDoneCallback(private val callback: () -> Unit) : () -> Unit {
    override fun invoke() {
        callback()
        EventBus.getDefault().post(BusEvent(BusEvent.EVENT_PAPER_RECORD_OR_QUES_MARKS_UPDATED))
    }
}
