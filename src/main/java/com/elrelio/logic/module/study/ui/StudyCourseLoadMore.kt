/*
 * Load-more row of the "my courses" list: loading, failed (tap to retry) and "no more courses"
 * states, each a text in layout_study_course_load_more.
 */
package com.elrelio.logic.module.study.ui

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.elrelio.logic.R

class StudyCourseLoadMore : LoadMoreView() {
    override fun getLayoutId(): Int = R.layout.layout_study_course_load_more

    override fun getLoadingViewId(): Int = R.id.tv_study_course_loading

    override fun getLoadFailViewId(): Int = R.id.tv_study_course_load_fail

    override fun getLoadEndViewId(): Int = R.id.tv_study_course_load_end
}
