/*
 * When applied to a QuesExamView, forwards the submit HttpError to its submitError.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.http.HttpError

internal class SubmitError(private val error: HttpError) : (QuesExamView) -> Unit {
    override fun invoke(view: QuesExamView) = view.submitError(error)
}
