/*
 * Expands the chapter at index, shifted past the adapter's header views. Any exception thrown by
 * expand is caught and ignored.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.logic.module.course.new_course.adapter.BasisCourseIndexAdapter

internal class ExpandChapterAction(private val index:Int) : (BasisCourseIndexAdapter)->Unit {
    override fun invoke(adapter: BasisCourseIndexAdapter){
        try {
            adapter.expand(adapter.headerLayoutCount + index, false)
        } catch (e: Exception) {
        }
    }
}
