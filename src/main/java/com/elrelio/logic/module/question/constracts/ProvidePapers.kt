/*
 * When applied to a QuesExamView, delivers the given list of paper beans to its providePapers.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.service_lib.api.bean.QuesPaperBean

internal class ProvidePapers(private val papers: List<QuesPaperBean>) : (QuesExamView) -> Unit {
    override fun invoke(view: QuesExamView) = view.providePapers(papers.toMutableList())
}
