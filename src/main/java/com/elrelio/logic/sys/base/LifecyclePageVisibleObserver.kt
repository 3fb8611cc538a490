/*
 * Callbacks a page implements to hear visibility and app foreground and background changes.
 */
package com.elrelio.logic.sys.base

interface LifecyclePageVisibleObserver {

    fun onVisible()
    fun onInvisible()
    fun onAppBackground()
    fun onAppForeground()
}
