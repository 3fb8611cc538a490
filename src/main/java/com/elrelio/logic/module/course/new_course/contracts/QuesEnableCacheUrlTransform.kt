/*
 * Passes the url to addQuesEnableCache; the paper-record route uses this as its bundle transform.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.misalix.router.addQuesEnableCache

internal object QuesEnableCacheUrlTransform : (String) -> String {
    override fun invoke(url: String): String = url.addQuesEnableCache() ?: url
}
