/*
 * Delivers only the first record of the result list to the callback, or null for an empty list, so
 * any extra matches are dropped.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.PaperRecordModel

internal class GetPaperRecordByIdFirst(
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
