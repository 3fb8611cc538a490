/*
 * A callback contract that reports a scroll offset and whether the first view is visible.
 */
package com.elrelio.logic.sys.utils

interface TopListener {
    fun onScrollHomeTopImage(dy: Int, firstViewVisible: Boolean)
}
