/*
 * Tags arbitrary row data with a view type for a multi-item list adapter.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class MultiItemPreferenceEntity(
    val type: Int,
    val data: Any,
    val extra: Any? = null
) : MultiItemEntity {
    /**
     * The adapter reads this value to pick the row layout.
     */
    override fun getItemType(): Int = type

    companion object {
        const val NEWBIE_PREFERENCE_TITLE = 0
        const val NEWBIE_PREFERENCE_CONTENT = 1
    }
}
