/*
 * Displays the course payment result layout, tied to a CoursePayResultPresenter. Its initView and
 * loadData do nothing, and it does not register for the event bus.
 */
package com.elrelio.logic.module.course.ui

import com.elrelio.logic.R
import com.elrelio.logic.module.course.constracts.CoursePayResultPresenter
import com.elrelio.logic.module.course.constracts.CoursePayResultView
import com.elrelio.logic.sys.base.BaseMvpActivity

class CoursePayResultActivity : BaseMvpActivity<CoursePayResultPresenter>(), CoursePayResultView {

    override fun providePresenter(): CoursePayResultPresenter = CoursePayResultPresenter(this)

    override fun provideViewRes(): Int = R.layout.activity_course_pay_result

    override fun useEventBus(): Boolean = false

    override fun initView() {

    }

    override fun loadData() {

    }
}
