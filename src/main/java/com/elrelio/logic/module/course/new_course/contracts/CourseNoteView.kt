package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.basic.mvp.MVPView

/**
 * 笔记 View
 */
interface CourseNoteView : MVPView {

}
