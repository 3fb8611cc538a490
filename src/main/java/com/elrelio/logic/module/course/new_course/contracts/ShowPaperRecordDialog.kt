/*
 * Passes the goOn and delete callbacks unchanged to the view's paper-record dialog and runs
 * neither one itself.
 */
package com.elrelio.logic.module.course.new_course.contracts

class ShowPaperRecordDialog(private val goOn: () -> Unit, private val delete: () -> Unit) :
    (ChapterView) -> Unit {
    override fun invoke(view: ChapterView) {
        view.onShowPaperRecordDialog(goOn, delete)
    }
}
