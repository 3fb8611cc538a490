/*
 * When applied to a QuesExamView, tells it that parameter parsing succeeded.
 */
package com.elrelio.logic.module.question.constracts

internal object ParseParamsSuccess : (QuesExamView) -> Unit {
    override fun invoke(view: QuesExamView) = view.parseParamsSuccess()
}
