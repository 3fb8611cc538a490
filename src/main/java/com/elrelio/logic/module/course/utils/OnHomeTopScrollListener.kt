/*
 * Declares callbacks for top-image scroll offset, visibility and color reset.
 */
package com.elrelio.logic.module.course.utils

interface OnHomeTopScrollListener {
    fun onTopImageScroll(offset: Int, firstViewVisible: Boolean)

    fun setTopImage(show: Boolean, topImageHeight: Int)

    fun recoverDefaultColor()
}
