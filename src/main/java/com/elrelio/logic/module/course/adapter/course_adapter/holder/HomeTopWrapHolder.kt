/*
 * Binds a HomeTopWrap by passing it whole to the HomeTopWrapView in the layout, which does all of
 * the rendering. The view is looked up again on every bind.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.holder

import android.view.ViewGroup
import com.elrelio.logic.R
import com.elrelio.logic.module.home.view.HomeTopWrapView
import com.elrelio.service_lib.api.bean.HomeTopWrap

class HomeTopWrapHolder(parent: ViewGroup): BaseHolder<HomeTopWrap>(parent, R.layout.layout_home_top_wrap) {

    override fun bindData(data: HomeTopWrap, isFirst: Boolean, isLast: Boolean) {

        itemView.findViewById<HomeTopWrapView>(R.id.layout_top_wrap).run {
            setData(data)
        }

    }

}
