/*
 * Defines the view side of the plan player's MVP pair; the presenter calls these methods to hand
 * over plan details, notes and video info, and to drive dialogs and end screens.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.module.player.mdoel.PlanPlayerAction
import com.elrelio.service_lib.api.bean.CorrelationNote
import com.elrelio.service_lib.api.bean.MBAVideoInfo
import com.elrelio.service_lib.api.bean.PlanDetails
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.SectionNoteResp

interface PlanPlayerView : MVPView {
    fun provideDetails(details: PlanDetails)
    fun switchSection(section: Section)
    fun provideSectionNotes(sectionNote: SectionNoteResp)
    fun makeNoteSuccess(newNote: CorrelationNote)
    fun displayNotePopup(note: CorrelationNote)
    fun clearSectionNotes()
    fun playReplay(section: Section)
    fun postAudioSkip(sectionId: String)
    fun playVideoEnd()
    fun prepareMainPlayer(videoInfo: MBAVideoInfo)
    fun provideEndCover(action: PlanPlayerAction, cur: Section, next: Section?)
    fun setupNoteDialog()
    fun setupPlusTryDialog(left: Int)
    fun uploadNoteSuccess()
    /**
     * uploadNoteResult calls this with the presenter's plusTryLeft right after decrementing it.
     */
    fun refreshNoteTryLeft(left: Int)
}
