/*
 * Gives the callback the first record in the list, or null when the list is empty, so callers get
 * at most one record.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.PaperRecordModelForList

internal class GetPaperRecordListFirst(
    private val callback: (model: PaperRecordModelForList?) -> Unit
): (List<PaperRecordModelForList>) -> Unit {
    override fun invoke(list: List<PaperRecordModelForList>) {
       if(list.isNotEmpty()){
           callback(list[0])
       }
        else
           callback(null)
    }
}
