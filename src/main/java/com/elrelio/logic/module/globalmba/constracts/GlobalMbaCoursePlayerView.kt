/*
 * Callbacks through which a presenter drives a course player screen. It covers sharing, play
 * begin, pause and progress, and interaction data for a section. It also supplies course detail,
 * section switches, and preparing either the main player with video info or a live stream.
 */
package com.elrelio.logic.module.globalmba.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.MBAVideoInfo
import com.elrelio.service_lib.api.bean.Section

interface GlobalMbaCoursePlayerView : MVPView {

    fun showShareSheet(course: CourseDetail)

    fun playVideoBegin()

    fun playVideoPause()

    fun playVideoProgress(progress: Int)

    fun provideInteract(sectionId: Int, srtUrl: String?, ms: Int)

    fun provideCourseDetails(course: CourseDetail)

    fun switchSection(section: Section)

    fun prepareMainPlayer(videoInfo: MBAVideoInfo)

    fun prepareLive()
}
