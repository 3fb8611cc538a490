/*
 * Groups Feeble records by subject and serves as the header row; the adapter can tell rows apart
 * only while these two type constants differ.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class FeebleBean(
    val feebleList: List<Feeble>?,
    val subjectId: Int?,
    val subjectName: String?
): MultiItemEntity {

    companion object {
        const val ITEM_TYPE_HEADER = 0
        const val ITEM_TYPE_ITEM = 1

    }

    override fun getItemType(): Int
        = ITEM_TYPE_HEADER
}
