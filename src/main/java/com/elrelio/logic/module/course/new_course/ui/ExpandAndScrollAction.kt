/*
 * Expands the chapter at expandChapterIndex past the headers. Then, unless scrollIndex is -1, it
 * scrolls to tmpScrollIndex, which the caller has already shifted by the header count.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.logic.module.course.new_course.adapter.BasisCourseIndexAdapter

internal class ExpandAndScrollAction(
    private val adapter: BasisCourseIndexAdapter,
    private val expandChapterIndex:Int,
    private val scrollIndex:Int,
    private val fragment: CourseChapterFragment,
    private val tmpScrollIndex:Int
) : ()->Unit {
    override fun invoke(){
        adapter.expand(adapter.headerLayoutCount + expandChapterIndex, false,true)
        if(scrollIndex!=-1){
            fragment.scrollToPosition(tmpScrollIndex, false)
        }
    }
}
