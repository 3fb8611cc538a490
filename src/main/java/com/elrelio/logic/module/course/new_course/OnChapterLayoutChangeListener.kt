/*
 * Lets chapter content lock, unlock and shrink the host's app bar, and read its height.
 */
package com.elrelio.logic.module.course.new_course

interface OnChapterLayoutChangeListener {
    fun onAppBarDisableScroll()
    fun onAppBarEnableScroll()
    fun fetchAppBarHeight(): Int
    fun onAppBarShrink()
}
