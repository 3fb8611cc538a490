/*
 * Function object that starts PlusCenterActivity from the course player through the
 * internalStartActivity extension each time it is invoked.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elneren.common.ext.internalStartActivity
import com.elrelio.logic.module.mine.ui.PlusCenterActivity

internal class PlusCenterOpener(
    private val activity: CoursePlayerActivity
) : () -> Unit {

    override fun invoke() {
        activity.internalStartActivity(PlusCenterActivity::class.java)
    }
}
