/*
 * Tags one study-list row with a view type and optional payload for a multi-type list adapter.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class StudyCourseBean(val type: Int, val data: Any? = null) : MultiItemEntity {

    companion object {
        const val COURSE_ITEM = 0
        const val COURSE_EMPTY = 1
        const val COURSE_RECOMMEND_TITLE = 2
        const val COURSE_RECOMMEND = 3
    }

    /**
     * The adapter picks each row's layout from type.
     */
    override fun getItemType(): Int = type
}
