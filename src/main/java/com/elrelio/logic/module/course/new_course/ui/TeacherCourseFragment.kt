/*
 * Shows a list of CourseBean entries handed in through the fragment arguments; tapping a row
 * routes to that course's relaUrl, and an empty view appears when there is nothing to show.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.adapter.TeacherCourseAdapter
import com.elrelio.logic.sys.base.BaseLazyFragment
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.CourseBean
import kotlinx.android.synthetic.main.fragment_teacher_course.*
import java.io.Serializable

class TeacherCourseFragment : BaseLazyFragment() {

    override fun getLayoutRes() = R.layout.fragment_teacher_course

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler_view.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = TeacherCourseAdapter().apply {
                // The safe cast gives null instead of throwing when the argument is missing or of
                // another type.
                setNewData(arguments?.getSerializable(COURSE) as? List<CourseBean>)
                setOnItemClickListener { _, _, position ->
                    MbaRouter.routerWithUrl(getItem(position)?.relaUrl)
                }
                setEmptyView(ComEmptyView.EmptyViewBuilder(context)
                        .setIcon(R.drawable.ic_state_empty)
                        .setMsg(R.string.com_recommended_courses_empty)
                        .build())
            }
        }
    }

    companion object {
        /**
         * Shared key that connects newInstance to the read in onViewCreated.
         */
        private const val COURSE = "course"
        fun newInstance(course: List<CourseBean>?): TeacherCourseFragment {
            return TeacherCourseFragment().apply {
                arguments = Bundle().apply {
                    // A list that is not Serializable is stored as null, so the screen then shows
                    // the empty view.
                    putSerializable(COURSE, course as? Serializable)
                }
            }
        }
    }

}
