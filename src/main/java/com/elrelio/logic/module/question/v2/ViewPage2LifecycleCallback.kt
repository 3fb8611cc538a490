/*
 * Receives page visibility changes; isFirst flags the first visible resume.
 */
package com.elrelio.logic.module.question.v2

interface ViewPage2LifecycleCallback {

    fun onVisibleV2(isFirst: Boolean)

    fun onInVisibleV2()
}
