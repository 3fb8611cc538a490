/*
 * A placeholder holder built with layout id 0; its bindData ignores the data it receives.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.holder

import android.view.ViewGroup

class NullHolder(parent: ViewGroup) :
    BaseHolder<Any>(parent, 0) {

    override fun bindData(
        data: Any,
        isFirst: Boolean,
        isLast: Boolean
    ) {

    }

}
