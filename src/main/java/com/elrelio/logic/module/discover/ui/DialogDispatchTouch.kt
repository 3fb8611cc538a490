/*
 * Declares one hook through which a dialog's raw touch events are forwarded.
 */
package com.elrelio.logic.module.discover.ui

import android.view.MotionEvent

interface  DialogDispatchTouch {
    fun processTouch(event: MotionEvent)
}
