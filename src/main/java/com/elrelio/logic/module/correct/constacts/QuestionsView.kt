/*
 * View contract that QuestionsPresenter uses to deliver a question's correction result.
 */
package com.elrelio.logic.module.correct.constacts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CorrectQuesResultBean

interface QuestionsView: MVPView {
    fun quesResult(correctQuesBean: CorrectQuesResultBean)
}
