/*
 * Describes a multi-type list row whose itemType mirrors type, expected to be TITLE, SECTION or
 * REMARK, while data holds an untyped payload.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class TaskBean(
        val type: Int,
        val data:Any?=null
) : MultiItemEntity{
    companion object {
        const val TITLE = 1
        const val SECTION = 2
        const val REMARK = 3
    }

    override fun getItemType(): Int
        = type
}
