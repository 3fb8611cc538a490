/*
 * Wraps a URL as a no-argument function that opens it through MbaRouter.
 */
package com.elrelio.logic.module.question_v2.utils

import com.elrelio.logic.sys.router.MbaRouter

internal class PaperIdRouteAction(private val url: String) : () -> Unit{
    override fun invoke() {
        MbaRouter.routerWithUrl(url)
    }
}
