/*
 * Scrolls the fragment to scrollIndex shifted past the header views, and -1 skips the scroll. For
 * example, with two headers, index 3 scrolls to position 5.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.logic.module.course.new_course.adapter.BasisCourseIndexAdapter

internal class ScrollDefPositionAction(private val scrollIndex:Int,private val fragment: CourseChapterFragment) : (BasisCourseIndexAdapter)->Unit {
    override fun invoke(adapter: BasisCourseIndexAdapter){
        if(scrollIndex!=-1){
            fragment.scrollToPosition(
                scrollIndex + adapter.headerLayoutCount,false
            )
        }
    }
}
