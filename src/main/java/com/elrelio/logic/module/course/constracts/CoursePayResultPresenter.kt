/*
 * Presenter for the course payment result screen, with no behaviour beyond BaseRCPresenter.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter

class CoursePayResultPresenter(view: CoursePayResultView) : BaseRCPresenter<CoursePayResultView>(view)
