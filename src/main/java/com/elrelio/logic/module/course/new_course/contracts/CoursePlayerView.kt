/*
 * Declares the screen-side contract of an MVP course player, as it extends MVPView: the view is
 * told about video playback states and progress, sections, live sessions, notes, evaluation
 * labels, course details, sharing and interactive content, mostly through one-way Unit callbacks.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CorrelationNote
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.EvaluateLabel
import com.elrelio.service_lib.api.bean.MBAVideoInfo
import com.elrelio.service_lib.api.bean.Section

interface CoursePlayerView: MVPView {

    fun setupPlusTryDialog(left: Int)

    fun prepareMainPlayer(videoInfo: MBAVideoInfo, isLocal: Boolean)

    fun switchSection(section: Section)

    fun prepareLive()
    /**
     * The caller's continue and delete actions arrive as lambdas, so the caller decides how each
     * choice is handled.
     */
    fun onShowPaperRecordDialog(goOn: () -> Unit, delete: () -> Unit)

    fun playVideoProgress(progress: Float)

    /**
     * The Float and Int overloads are chosen by the argument's static type at compile time.
     */
    fun playVideoProgress(progress: Int)

    fun playVideoPause()
    fun playVideoEnd()
    fun playVideoEndFromNote()
    fun playVideoBegin()
    fun uploadNoteSuccess()
    fun makeNoteSuccess(newNote: CorrelationNote, isRefreshList: Boolean)

    fun postAudioSkip(sectionId: String)
    fun provideEvaluateLabels(list: List<EvaluateLabel>)

    fun provideCourseDetails(course: CourseDetail)

    fun showShareSheet(course: CourseDetail)

    fun jumpWechat()
    fun provideInteract(sectionId: Int, srtUrl: String?, ms: Int)
    fun prepareQuesSection(section: Section)

    fun setupNoteDialog()
    fun refreshNoteTryLeft(left: Int)
    fun displayNotePopup(note: CorrelationNote)
}
