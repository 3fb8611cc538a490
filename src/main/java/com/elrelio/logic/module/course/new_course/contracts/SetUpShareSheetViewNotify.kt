/*
 * A callable that keeps one course detail and, when run against a player view, opens its share
 * sheet.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.CourseDetail

internal class SetUpShareSheetViewNotify(
    private val detail: CourseDetail,
) : (CoursePlayerView) -> Unit {

    override fun invoke(view: CoursePlayerView) {
        view.showShareSheet(detail)
    }
}
