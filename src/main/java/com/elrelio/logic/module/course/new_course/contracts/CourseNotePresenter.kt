package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.base.BaseRCPresenter

/**
 * 笔记 Presenter
 */
class CourseNotePresenter(view: CourseNoteView) : BaseRCPresenter<CourseNoteView>(view)
