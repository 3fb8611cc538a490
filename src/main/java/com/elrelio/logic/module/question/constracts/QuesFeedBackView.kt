/*
 * View contract through which the feedback presenter hands over the loaded feedback type list.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.QuesFeedBackBean

interface QuesFeedBackView : MVPView {
    fun quesTypeData(typeData: List<QuesFeedBackBean>)
}
