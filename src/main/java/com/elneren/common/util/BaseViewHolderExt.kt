/*
 * Chainable BaseViewHolder helpers; each returns the same holder, so calls can be strung together.
 */
package com.elneren.common.util

import android.graphics.drawable.Drawable
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder

fun BaseViewHolder.setBackgroundDrawable(viewId: Int, drawable: Drawable?): BaseViewHolder {
    // A null drawable leaves the current background in place.
    if (drawable != null) {
        getView<View>(viewId).background = drawable
    }
    return this
}

fun <T : View > BaseViewHolder.getView(viewId: Int, block : ( (T) -> Unit ) ): BaseViewHolder {
    block(getView<T>(viewId))
    return this
}
