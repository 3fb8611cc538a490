/*
 * Wraps one line of text as a list item whose type is always 3.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class AIClassHeader(
    val text: String,
) : MultiItemEntity {
    override fun getItemType(): Int
        = 3
}
