/*
 * Holds a paper url and, when invoked with no arguments, opens it through MbaRouter.
 * ShowPaperRecordDialogAction gives this action to the dialog as one of its choices.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.router.MbaRouter

internal class RouteToPaperRecordAction(
    private val url: String
) : () -> Unit {
    override fun invoke() {
        // Opens the paper with question caching enabled; other arguments keep their defaults
        MbaRouter.routerWithUrl(
            url,
            urlInterceptor = QuesEnableCacheUrlTransform
        )
    }
}
