/*
 * View contract that receives the TeacherInfoBean loaded by TeacherIntroducePresenter.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.TeacherInfoBean

interface TeacherIntroduceView : MVPView {

    fun teacherInfo(teacherInfoBean: TeacherInfoBean?)
}
