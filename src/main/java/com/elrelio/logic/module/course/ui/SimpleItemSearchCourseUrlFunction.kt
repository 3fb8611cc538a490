/*
 * Appends from_source to search result links that decode to course package or course detail
 * routes, and returns any other link as is; the check matches SearchCourseUrlFunction.
 */
package com.elrelio.logic.module.course.ui

import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.SearchCourse
import com.misalix.router.RouterRegex
import com.misalix.router.addRouterParam

// Tags course package and course detail links with the search result page as their source
class SimpleItemSearchCourseUrlFunction(private val searchCourse: SearchCourse) : (String) -> String {
    /**
     * The parameter is never read; the link always comes from the captured SearchCourse.
     */
    override fun invoke(url: String): String {

        val relaUrl = searchCourse.relaUrl
        return if (MbaRouter.decodeRouter(relaUrl) == RouterRegex.COURSE_PACKAGE ||
            MbaRouter.decodeRouter(relaUrl) == RouterRegex.COURSE_DETAIL
        ) {
            relaUrl.addRouterParam("from_source" to "搜索结果页") ?: relaUrl
        } else {
            relaUrl
        }

    }
}
