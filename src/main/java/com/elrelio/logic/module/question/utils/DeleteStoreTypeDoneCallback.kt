/*
 * Done handler that runs the callback first, then posts BusEvent(77) on the default EventBus.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.common.res.constant.BusEvent

import org.simple.eventbus.EventBus

internal class DeleteStoreTypeDoneCallback(private val callback: () -> Unit) : () -> Unit {
    override fun invoke() {
        callback()
        EventBus.getDefault().post(BusEvent(BusEvent.EVENT_PAPER_RECORD_OR_QUES_MARKS_UPDATED))
    }
}
