/*
 * Builds the chapter list listener for the player screen, which first notifies the fragment's
 * eventListener and then passes the click to the presenter if it is a ChapterPlayerPresenter.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.view.View
import com.elneren.common.util.toastLong
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.adapter.BasisCourseIndexAdapter
import com.elrelio.logic.module.course.new_course.adapter.CourseChapterPlayerAdapter
import com.elrelio.logic.module.course.new_course.contracts.ChapterPlayerPresenter
import com.elrelio.service_lib.api.bean.Section

//OnCourseIndexItemClick 是 adapter 的内部类，需以 adapter 为接收者创建
fun ChapterPlayerAdapterClickListener(
    chapterAdapter: CourseChapterPlayerAdapter,
    fragment: CourseChapterFragment
): BasisCourseIndexAdapter.OnCourseIndexItemClick = with(chapterAdapter) {
    object : BasisCourseIndexAdapter.OnCourseIndexItemClick() {
        override fun onSectionItemClick(position: Int, item: Section) {
            // The listener is told before the presenter, and it is still told when the presenter
            // cast fails.
            fragment.eventListener?.onSectionClick(item)
            (fragment.presenter as? ChapterPlayerPresenter)?.processSectionItemClick(item,position)
        }

        override fun onSectionChildClick(view: View, position: Int, item: Section) {
            // A step-locked section blocks every child click with a toast, before the view id is
            // checked.
            if (item.isStepLock) {
                toastLong(R.string.please_unlock_first)
                return
            }
            when(view.id){
                R.id.ll_section_homework -> {
                    fragment.eventListener?.onSectionChildClick(item)
                    // The presenter gets the section's homework rather than the section itself,
                    // and is skipped when homework is null.
                    item.homework?.let { (fragment.presenter as? ChapterPlayerPresenter)?.processSectionChildClick(it) }
                }
            }
        }
    }
}
