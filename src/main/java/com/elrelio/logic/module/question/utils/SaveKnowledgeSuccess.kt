/*
 * Success handler that runs the caller's action first and then posts BusEvent(77) on the default
 * EventBus.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.common.res.constant.BusEvent

import org.simple.eventbus.EventBus

internal class SaveKnowledgeSuccess(
        private val success: () -> Unit) : () -> Unit {
    override fun invoke() {
        success()
        EventBus.getDefault().post(BusEvent(BusEvent.EVENT_PAPER_RECORD_OR_QUES_MARKS_UPDATED))
    }
}
