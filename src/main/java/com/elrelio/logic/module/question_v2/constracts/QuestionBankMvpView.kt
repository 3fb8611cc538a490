/*
 * View contract receiving a page of question models with the last index.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.module.question_v2.model.QuestionModel

interface QuestionBankMvpView :MVPView{

    fun providePageModel(list: List<QuestionModel>, lastIndex: Int)
}
