/*
 * A ChapterView action that, when invoked, passes a dx mission finish result to the view's
 * study-plan-completed handler.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.DxMissionFinishResult

internal class ChapterPlayerPresenterOnSectionPlayEndStudyPlanCompleted(private val result: DxMissionFinishResult): Function1<ChapterView, Unit> {

        override fun invoke(view: ChapterView) {
            view.onStudyPlanCompleted(result)
        }

    }
