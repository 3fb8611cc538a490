/*
 * Process-wide switch that PaperListPresenter reads to choose the exam or print path.
 */
package com.elrelio.logic.module.question.constracts

object PaperListType {
    const val EXAM = 0
    const val PRINT = 1

    var type = EXAM
}
