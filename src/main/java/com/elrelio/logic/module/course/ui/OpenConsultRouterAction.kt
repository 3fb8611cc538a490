/*
 * Opens the consult's router URL, passing AddEntranceIdFunction as the URL interceptor so the URL
 * gets the entrance id before routing.
 */
package com.elrelio.logic.module.course.ui

import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.CourseConsult

internal class OpenConsultRouterAction(
    private val consult: CourseConsult,
    private val entranceId: String
) : Function0<Unit> {
    override fun invoke() {
        MbaRouter.routerWithUrl(
            consult.routerUrl,
            urlInterceptor = AddEntranceIdFunction(entranceId)
        )
    }
}
