/*
 * Routes a tapped special search result to its url, or to an empty string when there is no item or
 * url.
 */
package com.elrelio.logic.module.course.ui

import android.view.View
import com.elrelio.logic.module.course.adapter.SpecialSearchAdapter
import com.elrelio.logic.sys.router.MbaRouter

class SpecialSearchItemClick(private val boundAdapter: SpecialSearchAdapter) : (SpecialSearchAdapter, View, Int) -> Unit {
    override fun invoke(adapter: SpecialSearchAdapter, view: View, pos: Int) {
        MbaRouter.routerWithUrl(boundAdapter.getItem(pos)?.url ?: "")
    }
}
