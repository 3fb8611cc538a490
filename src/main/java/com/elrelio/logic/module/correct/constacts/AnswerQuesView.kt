/*
 * View callback through which a presenter delivers a question correction result.
 */
package com.elrelio.logic.module.correct.constacts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CorrectQuesResultBean

interface AnswerQuesView: MVPView {

    fun quesResult(correctQuesBean: CorrectQuesResultBean)

}
