/*
 * Builds the click listener for the bought-course chapter list, which sends both a row click and a
 * child click to the fragment's presenter, but only when that presenter is a ChapterPresenter.
 * With any other presenter type, both clicks quietly do nothing.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.view.View
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.adapter.BasisCourseIndexAdapter
import com.elrelio.logic.module.course.new_course.adapter.CourseChapterAdapter
import com.elrelio.logic.module.course.new_course.contracts.ChapterPresenter
import com.elrelio.service_lib.api.bean.Section

//OnCourseIndexItemClick 是 adapter 的内部类，需以 adapter 为接收者创建
fun ChapterAdapterClickListener(
    chapterAdapter: CourseChapterAdapter,
    fragment: CourseChapterFragment
): BasisCourseIndexAdapter.OnCourseIndexItemClick = with(chapterAdapter) {
    object : BasisCourseIndexAdapter.OnCourseIndexItemClick() {
        override fun onSectionItemClick(position: Int, item: Section) {
            (fragment.presenter as? ChapterPresenter)?.processSectionItemClick(item,position)
        }

        override fun onSectionChildClick(view: View, position: Int, item: Section) {
            when(view.id){
                // Only the homework row (ll_section_homework, the child the adapter registers) is
                // handled, and clicks on any other child view fall through with no action.
                R.id.ll_section_homework -> {
                    (fragment.presenter as? ChapterPresenter)?.processSectionChildClick(item)
                }
            }
        }
    }
}
