/*
 * Routes a tapped course result through SimpleItemSearchCourseUrlFunction so course links carry
 * from_source; unlike CourseSearchItemClick, it neither logs nor reports the click.
 */
package com.elrelio.logic.module.course.ui

import android.view.View
import com.elrelio.logic.module.course.adapter.CourseSearchAdapter
import com.elrelio.logic.sys.router.MbaRouter

class CourseSimpleItemClick(private val boundAdapter: CourseSearchAdapter) : (CourseSearchAdapter, View, Int) -> Unit {
    override fun invoke(adapter: CourseSearchAdapter, view: View, pos: Int) {
        val item = boundAdapter.getItem(pos)
        item?.let {
            MbaRouter.routerWithUrl(item.relaUrl, null, null, SimpleItemSearchCourseUrlFunction(item), null, null)
        }

    }
}
