/*
 * Told to redraw once the presenter holds a non-null programBean.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.base.BaseMVPView

interface StudyProgramView : BaseMVPView {
    fun programList()
}
