/*
 * When applied to a QuesExamView, hands the paper detail data of a submit response to its
 * submitSuccess.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.PaperDetail

internal class SubmitSuccess(private val model: ComResp<PaperDetail>) : (QuesExamView) -> Unit {
    override fun invoke(view: QuesExamView) = view.submitSuccess(model.data)
}
