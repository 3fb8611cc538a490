/*
 * Collapses the chapter at index, shifted past the adapter's header views. Any exception thrown by
 * collapse is caught and ignored.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.logic.module.course.new_course.adapter.BasisCourseIndexAdapter

internal class CollapseChapterAction(private val index: Int) :
    (BasisCourseIndexAdapter) -> Unit {
    override fun invoke(adapter: BasisCourseIndexAdapter) {
        try {
            adapter.collapse(adapter.headerLayoutCount + index, false)
        } catch (e: java.lang.Exception) {
        }
    }
}
