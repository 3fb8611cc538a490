/*
 * Passes the first PaperRecordModel in the list to the callback, or null when the list is empty,
 * and ignores any later entries.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.PaperRecordModel

internal class GetPaperRecordModelFirst(
    private val callback:(model: PaperRecordModel?) -> Unit
): (List<PaperRecordModel>) -> Unit {
    override fun invoke(list: List<PaperRecordModel>) {
        if(list.isNotEmpty()){
            callback(list[0])
        }
        else
            callback(null)
    }
}
