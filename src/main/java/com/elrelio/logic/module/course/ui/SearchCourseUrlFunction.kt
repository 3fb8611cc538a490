/*
 * Rewrites a search result's course link before routing: links that decode to a course package or
 * course detail route get a from_source parameter, and every other link is returned unchanged.
 */
package com.elrelio.logic.module.course.ui

import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.SearchCourse
import com.misalix.router.RouterRegex
import com.misalix.router.addRouterParam

// Tags course package and course detail links with the search result page as their source
class SearchCourseUrlFunction(private val searchCourse: SearchCourse) : (String) -> String {
    /**
     * The argument is not read, so the result always derives from searchCourse.relaUrl whatever
     * string the router passes in.
     */
    override fun invoke(url: String): String {

        val relaUrl = searchCourse.relaUrl
        // Both branches start from the same relaUrl, so only the route type decides whether the
        // parameter is appended.
        return if (MbaRouter.decodeRouter(relaUrl) == RouterRegex.COURSE_PACKAGE ||
                MbaRouter.decodeRouter(relaUrl) == RouterRegex.COURSE_DETAIL) {
            relaUrl.addRouterParam("from_source" to "搜索结果页") ?: relaUrl
        } else {
            relaUrl
        }

    }
}
