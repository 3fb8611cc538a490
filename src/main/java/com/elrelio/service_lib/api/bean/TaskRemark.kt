/*
 * Remark entry for InsistTaskSuper lists, with itemType fixed at 7.
 */
package com.elrelio.service_lib.api.bean

data class TaskRemark(
    val taskRemark: String,
    override var fold: FoldState?
): InsistTaskSuper{
    override fun getItemType(): Int
        = 7
}
