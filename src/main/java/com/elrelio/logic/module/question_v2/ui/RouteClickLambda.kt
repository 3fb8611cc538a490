/*
 * TextView click handler that opens the stored URL through MbaRouter, regardless of the clicked
 * view.
 */
package com.elrelio.logic.module.question_v2.ui

import android.widget.TextView

import com.elrelio.logic.sys.router.MbaRouter

class RouteClickLambda(private val routeUrl: String): (TextView) -> Unit {

    override fun invoke(view: TextView) {
        MbaRouter.routerWithUrl(routeUrl)
    }
}
