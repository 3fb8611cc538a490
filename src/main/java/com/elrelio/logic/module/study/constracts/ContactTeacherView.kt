/*
 * Callbacks that carry fetched contact data and a finished gallery save back to the screen.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.ContactTeacherBean

interface ContactTeacherView : MVPView {

    fun teacherImg(contactTeacherBean: ContactTeacherBean)

    fun saveImageSuccess()
}
