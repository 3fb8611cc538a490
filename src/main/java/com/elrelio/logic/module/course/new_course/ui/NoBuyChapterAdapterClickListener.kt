/*
 * Builds the chapter list listener for a course that has not been bought. A row click and a
 * tv_auth child click both go to NoBuyChapterAdapterHandler.onItemClick with the same arguments,
 * so the two behave the same way.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.view.View
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.adapter.BasisCourseIndexAdapter
import com.elrelio.logic.module.course.new_course.adapter.CourseNoBuyChapterAdapter
import com.elrelio.service_lib.api.bean.Section

//OnCourseIndexItemClick 是 adapter 的内部类，需以 adapter 为接收者创建
fun NoBuyChapterAdapterClickListener(
    chapterAdapter: CourseNoBuyChapterAdapter,
    fragment: CourseChapterFragment
): BasisCourseIndexAdapter.OnCourseIndexItemClick = with(chapterAdapter) {
    object : BasisCourseIndexAdapter.OnCourseIndexItemClick() {
        override fun onSectionItemClick(position: Int, item: Section) {
            NoBuyChapterAdapterHandler.onItemClick(fragment, item, position)
        }

        override fun onSectionChildClick(view: View, position: Int, item: Section) {
            when (view.id) {
                R.id.tv_auth -> {
                    // Child views with any other id are ignored.
                    NoBuyChapterAdapterHandler.onItemClick(fragment, item, position)
                }
            }
        }
    }
}
