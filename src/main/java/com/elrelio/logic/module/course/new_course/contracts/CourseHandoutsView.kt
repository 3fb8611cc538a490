/*
 * Adds no members to MVPView; CourseHandoutsPresenter is typed against it.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.basic.mvp.MVPView

interface CourseHandoutsView : MVPView {
}
