/*
 * Contract for tracking page visibility inside a ViewPager2 from a lifecycle owner's events.
 */
package com.elrelio.logic.module.question.v2

import androidx.lifecycle.LifecycleOwner

interface ViewPage2Lazy {

    fun registerLifecycleOwner(owner: LifecycleOwner, isHidden: () -> Boolean, callback: ViewPage2LifecycleCallback)

    fun fetchVisible(): Boolean
}
