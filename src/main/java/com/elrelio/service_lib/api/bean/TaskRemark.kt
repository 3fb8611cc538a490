/*
 * Remark entry for InsistTaskSuper lists, with itemType fixed at 7.
 */
package com.elrelio.service_lib.api.bean

data class TaskRemark(
    val taskRemark: String,
    override var fold: FoldState?
): InsistTaskSuper{
    override val itemType: Int
        get() = 7
}
