/*
 * Placeholder holder: layout id 0 gives the fallback stub, and binding is ignored.
 */
package com.elrelio.logic.module.home.adapter.holder

import android.view.ViewGroup

class NullHolder(parent: ViewGroup): BaseHomeHolder<Any>(parent,
    0
) {
    override fun bindData(item: Any, firstItem: Boolean, lastItem: Boolean) {

    }
}
