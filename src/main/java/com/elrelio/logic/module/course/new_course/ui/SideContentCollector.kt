/*
 * Reacts to each side-content value from a flow by opening or closing the activity's material and
 * plan dialogs. Homework and StudyPlan open their dialog only in portrait, None closes both, and
 * any other value is ignored.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elneren.common.ext.isLandscape
import com.elrelio.logic.module.course.new_course.SideContentType
import kotlinx.coroutines.flow.FlowCollector

internal class SideContentCollector(
    private val activity: CoursePlayerActivity
) : FlowCollector<SideContentType> {

    override suspend fun emit(value: SideContentType) {
        when (value) {
            SideContentType.Homework -> {
                if (!activity.isLandscape) {
                    activity.courseMaterialDialog.show()
                }
            }

            SideContentType.StudyPlan -> {
                if (!activity.isLandscape) {
                    activity.coursePlanDialog.show()
                }
            }

            // Both dialogs are dismissed whatever the orientation, and whichever one is open.
            SideContentType.None -> {
                activity.courseMaterialDialog.dismiss()
                activity.coursePlanDialog.dismiss()
            }

            else -> {}
        }
    }
}
