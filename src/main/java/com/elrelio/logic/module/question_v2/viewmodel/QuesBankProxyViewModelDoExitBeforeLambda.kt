/*
 * Ends the paper session: either saves the draft record with its elapsed time or clears it, and
 * both paths finish the screen.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.common.res.constant.BusEvent

import org.simple.eventbus.EventBus

internal suspend fun QuesBankProxyViewModel.doExitBeforeLambda(saveDraft: Boolean){
    if (saveDraft){
        quesBankProcessor.updatePaperTime(totalMakeQuesTime.toInt())
        val result = quesBankProcessor.savePaperRecord()
        viewModel.sendEffect(UIEffect.OnFinish)
        // The saved record is posted on the EventBus only when saving returned one.
        if (result != null){
            EventBus.getDefault().post(BusEvent(BusEvent.EVENT_EXAM_RECORD_CHANGED, result))
        }
    }else{
        quesBankProcessor.clearPaperRecord()
        viewModel.sendEffect(UIEffect.OnFinish)
    }
}
