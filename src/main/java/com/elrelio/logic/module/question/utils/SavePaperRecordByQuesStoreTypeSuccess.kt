/*
 * Runs the given success callback, then posts BusEvent(77) on the default EventBus, in that order.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.common.res.constant.BusEvent

import org.simple.eventbus.EventBus

internal class SavePaperRecordByQuesStoreTypeSuccess(
    private val success:()->Unit
): () -> Unit {
    override fun invoke() {
        success.invoke()
        EventBus.getDefault()
            .post(BusEvent(BusEvent.EVENT_PAPER_RECORD_OR_QUES_MARKS_UPDATED))
    }
}
