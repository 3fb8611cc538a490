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
class SearchCourseUrlFunctionB(private val sc: SearchCourse) : (String) -> String {
    /**
     * The parameter is never read; the link always comes from the captured SearchCourse.
     */
    override fun invoke(sss: String): String {

        val ss = sc.relaUrl
        return if (MbaRouter.decodeRouter(ss) == RouterRegex.COURSE_PACKAGE ||
            MbaRouter.decodeRouter(ss) == RouterRegex.COURSE_DETAIL
        ) {
            ss.addRouterParam("from_source" to "搜索结果页") ?: ss
        } else {
            ss
        }

    }
}
