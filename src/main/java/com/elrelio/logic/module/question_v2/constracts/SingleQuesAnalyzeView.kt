/*
 * Callbacks a presenter uses to hand a screen a question's resolve state and its first comment,
 * which may be null.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.module.question_v2.viewmodel.QuesComment
import com.elrelio.logic.module.question_v2.viewmodel.QuestionState

interface SingleQuesAnalyzeView : MVPView {

    fun provideResolve(quesResolveState: QuestionState.QuesResolveState)

    fun provideCommentList(quesId : Int, quesComment: QuesComment?)

}
