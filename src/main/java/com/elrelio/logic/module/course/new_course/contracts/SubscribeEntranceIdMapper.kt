/*
 * Tags a subscribe link with the course_subscribe entrance id; a null url stays null.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.misalix.router.addEntranceId

internal object SubscribeEntranceIdMapper : (String?) -> String? {
    override fun invoke(url: String?): String? = url?.addEntranceId("course_subscribe")
}
