/*
 * Applies the response to a section completion check by marking the section finished, saving it
 * through the presenter and then refreshing the UI.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.Section

internal class CheckSectionCompleteStateCallback(
    private val section: Section,
    private val presenter: BasisChapterPresenter
) {
    operator fun invoke(resp: ComResp<Boolean>) {
        // Only data that is exactly true acts here, so a null or false result leaves the section
        // and the UI untouched.
        if (resp.data == true) {
            section.isFinish = true
            presenter.updateSection(section)
            presenter.refreshSectionToUI()
        }
    }
}
