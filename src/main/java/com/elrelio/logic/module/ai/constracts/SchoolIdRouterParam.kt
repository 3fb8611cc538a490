/*
 * Router URI transform that appends a schoolId parameter taken from the target school's current
 * tab.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.logic.module.ai.mdoel.AITargetSchool
import com.misalix.router.addRouterParam

/**
 * 功能描述: 添加目标院校参数
 */
internal class SchoolIdRouterParam(private val school: AITargetSchool) : (String?) -> String? {
    override fun invoke(routerURI: String?): String? {
        // A null URI stays null; with no current tab or no school id, 0 is appended.
        return routerURI?.addRouterParam("schoolId" to (school.currentTab?.schoolId ?: 0))
    }
}
