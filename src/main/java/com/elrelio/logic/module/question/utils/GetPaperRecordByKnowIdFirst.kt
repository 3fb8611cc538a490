/*
 * Picks the first knowId match for the callback and sends null when the list is empty, giving a
 * single optional record.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.PaperRecordModel

internal class GetPaperRecordByKnowIdFirst(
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
