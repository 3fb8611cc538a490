/*
 * A no-argument action that routes through MbaRouter to the section's sectionRoutePath and then
 * sends ItemClickPausePlayer through the presenter's viewNotify.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.Section

class RouteSectionAndPausePlayer(
    private val section: Section,
    private val presenter: ChapterPlayerPresenter
) : () -> Unit {
    override fun invoke() {
        MbaRouter.routerWithUrl(section.sectionRoutePath)
        presenter.viewNotify(ItemClickPausePlayer)
    }
}
