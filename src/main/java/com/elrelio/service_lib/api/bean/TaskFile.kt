/*
 * Holds one file task entry, by name and URL, reported as itemType 3.
 */
package com.elrelio.service_lib.api.bean

data class TaskFile(
    val debugMsg: String,
    val fileName: String,
    val fileUrl: String,
    val tipMessage: String,
    override var fold: FoldState?
) : InsistTaskSuper {
    override fun getItemType(): Int
        = 3
}
