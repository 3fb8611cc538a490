/*
 * Tracks page visibility by observing the owner's lifecycle. ON_RESUME marks the page visible and
 * notifies the callback unless isHidden reports true. ON_PAUSE marks it invisible, and ON_DESTROY
 * resets the state. registerLifecycleOwner must run before any event arrives, since isHidden is
 * lateinit.
 */
package com.elrelio.logic.module.question.v2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.elneren.common.util.logD

class ViewPage2LazyImpl : ViewPage2Lazy, LifecycleEventObserver {
    private var isViewPage2Visible = false
    /**
     * Stays true until the first visible resume; ON_DESTROY sets it back, so the next visible
     * resume reports first again.
     */
    private var isFirst = true
    private lateinit var isHidden: () -> Boolean
    private var callback: ViewPage2LifecycleCallback ?= null

    override fun registerLifecycleOwner(
        owner: LifecycleOwner,
        isHidden: () -> Boolean,
        callback: ViewPage2LifecycleCallback
    ) {
        this.callback = callback
        this.isHidden = isHidden
        owner.lifecycle.addObserver(this)
    }

    override fun fetchVisible() = isViewPage2Visible

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        logD("===============onStateChanged  $event")
        when(event) {
            // A resume while hidden changes neither the flag nor isFirst, so the first-visible
            // report waits for a visible resume.
            Lifecycle.Event.ON_RESUME -> if (!isHidden()) {
                isViewPage2Visible = true
                // The callback receives isFirst before it is cleared, so only the first visible
                // resume since registration or destroy gets true.
                callback?.onVisibleV2(isFirst)
                if (isFirst) {
                    isFirst = false
                }
            }
            Lifecycle.Event.ON_PAUSE -> {
                // Pause notifies even when the preceding resume was skipped as hidden.
                isViewPage2Visible = false
                callback?.onInVisibleV2()
            }
            Lifecycle.Event.ON_DESTROY -> {
                isViewPage2Visible = false
                isFirst = true
            }
            else -> {}
        }
    }
}
