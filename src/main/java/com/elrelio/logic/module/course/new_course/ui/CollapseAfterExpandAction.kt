/*
 * Calls the adapter's collapseAllAfterExpand with pos exactly as given, with no header offset
 * added.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.logic.module.course.new_course.adapter.BasisCourseIndexAdapter

internal class CollapseAfterExpandAction(private val pos:Int) :(BasisCourseIndexAdapter)->Unit {
    override fun invoke(adapter: BasisCourseIndexAdapter){
        adapter.collapseAllAfterExpand(pos)
    }
}
