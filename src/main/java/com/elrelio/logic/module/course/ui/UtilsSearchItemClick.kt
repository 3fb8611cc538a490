/*
 * Routes a tapped tool search result to its url and reports a card click named after the tool.
 */
package com.elrelio.logic.module.course.ui

import android.view.View
import com.elrelio.logic.module.course.adapter.UtilsSearchAdapter
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.router.MbaRouter

class UtilsSearchItemClick(private val boundAdapter: UtilsSearchAdapter, private val searchActivity: SearchActivity) :

        (UtilsSearchAdapter, View, Int) -> Unit {
    override fun invoke(adapter: UtilsSearchAdapter, view: View, pos: Int) {
        // A missing item or url routes an empty string instead of skipping the call.
        MbaRouter.routerWithUrl(boundAdapter.getItem(pos)?.url ?: "")
        // The item is looked up again here, and an empty name is reported when it is missing.
        MBA_Click.reportCardClick(searchActivity.getViewName(), "左图右文", boundAdapter.getItem(pos)?.name ?: "")
    }
}
