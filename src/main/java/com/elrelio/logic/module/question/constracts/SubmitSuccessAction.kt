/*
 * A no-argument action that, when run, has the presenter notify its view with a SubmitSuccess
 * built from the stored response.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.PaperDetail

internal class SubmitSuccessAction(
    private val presenter: QuesExamPresenter,
    private val model: ComResp<PaperDetail>
) : () -> Unit {
    override fun invoke() = presenter.viewNotify(SubmitSuccess(model))
}
