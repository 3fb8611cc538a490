/*
 * Events a chapter's section list sends to the player host. The hooks with empty default bodies
 * are optional: end-of-play covers, study plan completion and section clicks. Every host must
 * implement the rest: marking a section as not playable, clearing, preparing, replaying and
 * pausing the player, and reacting to list scrolling.
 */
package com.elrelio.logic.module.course.new_course

import com.elrelio.service_lib.api.bean.DxMissionFinishResult
import com.elrelio.service_lib.api.bean.NotePlayInfo
import com.elrelio.service_lib.api.bean.Section

interface OnChapterPlayerEventListener {

    fun playFinished() {}

    fun onPlayEndPracticeCover(canPlay: Boolean, curSection: Section, nextSection: Section?) {}
    fun onPlayEndPracticeAndNoteCover(canPlay: Boolean, curSection: Section, nextVideo: Section?, nextNote: NotePlayInfo) {}
    fun onStudyPlanCompleted(dxFinishResult: DxMissionFinishResult) {}
    fun onSectionClick(section: Section) {}
    fun onSectionChildClick(section: Section) {}

    fun assignSectionNoCanPlay(section: Section)

    fun onPlayerClearAction()
    fun preparePlayer(section: Section)
    fun playReplay(section: Section)
    fun processPlayerPause()

    fun onSectionListScroll(foldAnim: Boolean, holdAnim: Boolean)
}
