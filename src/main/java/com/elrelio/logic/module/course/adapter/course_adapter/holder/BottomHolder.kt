/*
 * Shows the fixed card-bottom layout; the bound string is ignored, so binding changes nothing.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.holder

import android.view.ViewGroup
import com.elrelio.logic.R

class BottomHolder(parent: ViewGroup) :
    BaseHolder<String>(parent, R.layout.item_course_card_bottom) {


    override fun bindData(data: String, isFirst: Boolean, isLast: Boolean) {

    }


}
