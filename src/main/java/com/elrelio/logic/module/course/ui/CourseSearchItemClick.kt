/*
 * Handles taps on course search results by routing to the tapped course's link, with the rewrite
 * function that tags course links, and then reporting a card click named after the course title.
 */
package com.elrelio.logic.module.course.ui

import android.view.View
import com.elneren.common.util.logD
import com.elrelio.logic.module.course.adapter.CourseSearchAdapter
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.router.MbaRouter

class CourseSearchItemClick(private val boundAdapter: CourseSearchAdapter, private val searchActivity: SearchActivity) : (CourseSearchAdapter, View, Int) -> Unit {
    override fun invoke(adapter: CourseSearchAdapter, view: View, pos: Int) {
        pos.toString().logD()
        // getItem can yield null for a position with no item, in which case nothing is routed or
        // reported.
        val item = boundAdapter.getItem(pos)
        item?.let {
            // SearchCourseUrlFunction(item) is handed to the router so course package and detail
            // links carry from_source.
            MbaRouter.routerWithUrl(item.relaUrl, null, null, SearchCourseUrlFunction(item), null, null)
            MBA_Click.reportCardClick(searchActivity.getViewName(), "左图右文", item.title)
        }

    }
}
