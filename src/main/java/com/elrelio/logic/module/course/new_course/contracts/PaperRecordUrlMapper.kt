/*
 * Maps a paper record url through the router's addQuesEnableCache helper and returns whatever that
 * helper produces.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.misalix.router.addQuesEnableCache

internal object PaperRecordUrlMapper {
    operator fun invoke(url: String): String {
        return url.addQuesEnableCache() ?: url
    }
}
