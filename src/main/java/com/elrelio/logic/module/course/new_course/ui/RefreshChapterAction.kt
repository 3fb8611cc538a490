/*
 * Refreshes the chapter list: an index of -1 redraws every item, and any other value refreshes
 * only that adapter position, used as given with no header offset.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.logic.module.course.new_course.adapter.BasisCourseIndexAdapter

internal class RefreshChapterAction(private val index:Int) : (BasisCourseIndexAdapter)->Unit {
    override fun invoke(adapter: BasisCourseIndexAdapter){
        if(index == -1){
            adapter.notifyDataSetChanged()
        }else{
            adapter.notifyItemChanged(index)
        }
    }
}
