/*
 * Callbacks for a course schedule screen: stage and chapter section lists, an empty index, short
 * course labels and a list of trial sections.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CourseStage
import com.elrelio.service_lib.api.bean.Section

interface ClassScheduleView : MVPView {
    fun provideSectionList(hasStage: Boolean, stageChapterList: List<CourseStage>)
    fun onIndexEmpty()
    /**
     * Gives the stage and chapter indices to expand and a scroll index, with the same hasStage
     * flag as provideSectionList.
     */
    fun refreshDefPosition(expandStageIndex: Int, expandChapterIndex: Int, scrollIndex: Int, hasStage: Boolean)
    fun provideCourseLabelShort(checkCourseId: Int, pairList: List<Pair<Int, String>>)
    fun provideTrySeeSectionList(trySeeSectionList: List<Section>)
}
