/*
 * Declares one callback that receives whether scrolling has stopped.
 */
package com.elrelio.logic.module.course.utils

interface OnHomeBottomScrollListener {
    fun onBottomNotice(isStopScroll: Boolean)
}
