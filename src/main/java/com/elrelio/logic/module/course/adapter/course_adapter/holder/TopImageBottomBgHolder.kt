/*
 * Row holder for a vod cover layout whose bindData binds no data.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.holder

import android.view.ViewGroup
import com.elrelio.logic.R

class TopImageBottomBgHolder(parent: ViewGroup) : BaseHolder<Any>(parent, R.layout.item_course_card_vod_cover_top_bottom_bg) {

    override fun bindData(data: Any, isFirst: Boolean, isLast: Boolean) {
    }
}
