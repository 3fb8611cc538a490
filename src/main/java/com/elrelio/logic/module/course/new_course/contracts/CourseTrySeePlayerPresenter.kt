/*
 * Presenter for the trial player that only holds a course id and name, both empty until set.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.base.BaseRCPresenter

class CourseTrySeePlayerPresenter(view : CourseTrySeePlayerView) : BaseRCPresenter<CourseTrySeePlayerView>(view){
    var courseId: String = ""
    var courseName = ""
}
