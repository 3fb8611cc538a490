/*
 * Lets the result presenter hand the view a loaded question correction result.
 */
package com.elrelio.logic.module.correct.constacts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CorrectQuesResultBean

interface CorrectResultView : MVPView {

    fun correctResult(correctQuesBean: CorrectQuesResultBean)

}
