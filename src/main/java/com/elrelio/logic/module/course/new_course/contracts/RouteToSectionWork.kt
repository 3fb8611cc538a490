/*
 * An action with no view or arguments that navigates through MbaRouter to the stored homework's
 * routePathUrl.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.SectionHomeWork

class RouteToSectionWork(private val section: SectionHomeWork) : () -> Unit {
    override fun invoke() {
        MbaRouter.routerWithUrl(section.routePathUrl)
    }
}
