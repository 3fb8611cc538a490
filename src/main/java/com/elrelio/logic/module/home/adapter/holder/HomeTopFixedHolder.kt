/*
 * Holds the fixed top row; layout id -1 gives the base fallback view, and binding is empty.
 */
package com.elrelio.logic.module.home.adapter.holder

import android.view.ViewGroup
import com.elrelio.logic.module.home.model.HomeTopFixed

class HomeTopFixedHolder(parent: ViewGroup):
    BaseHomeHolder<HomeTopFixed>(parent,
        -1){
    override fun bindData(item: HomeTopFixed, firstItem: Boolean, lastItem: Boolean) {
    }

}
