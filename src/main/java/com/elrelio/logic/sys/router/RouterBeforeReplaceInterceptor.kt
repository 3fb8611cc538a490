/*
 * Rewrites course-detail and chapter-update route URLs that carry a course id in their path into a
 * new course details URL, and returns every other URL unchanged.
 */
package com.elrelio.logic.sys.router

import android.net.Uri
import com.elneren.common.util.logD
import com.misalix.router.RouteInterceptor
import com.misalix.router.RouterRegex
import com.misalix.router.RouterUtils

/**
 * 匹配目标url然后根据一定条件使用替换策略
 */
class RouterBeforeReplaceInterceptor : RouteInterceptor {

    override fun intercept(url: String?): String? {
        url ?: return null
        val type = MbaRouter.decodeRouter(url)
        if (type == RouterRegex.COURSE_DETAIL || type == RouterRegex.CHAPTER_UPDATE) {
            val uri = Uri.parse(url)
            // 根据课程id路由
            if (uri.pathSegments.size == 3/* 判断路由是否具有课程id冗余 */) {
                // Only the path of the new route's URL is kept. Its scheme, host and query are
                // rebuilt by getUrlFromPath.
                val path = Uri.parse(RouterRegex.NEW_COURSE_DETAILS.url()).path
                return RouterUtils.appendPairToUrlV2(
                    RouterUtils.getUrlFromPath("$path/${uri.pathSegments[2]}"),
                    arrayOf("courseId" to uri.pathSegments[2], "isBuy" to true.toString())
                )
                    .also {
                        logD("========= ${Uri.parse(url).pathSegments} ${Uri.parse(RouterRegex.NEW_COURSE_DETAILS.url()).pathSegments} $it ${Uri.parse(url).queryParameterNames}")
                    }
            }
        }
        return url
    }
}
