/*
 * Single callback telling a listener that scrolling reached the bottom.
 */
package com.elrelio.logic.sys.utils

interface BottomListener {
    fun onScrollToBottom()
}
