/*
 * Entry points that create an image, web or text share bound to an Activity. They accept an
 * Activity directly or any Context that wraps one.
 */
package com.elrelio.logic.sys.share

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ShareHelper {
    fun withImage(activity: Activity) = ImageShare(activity)

    fun withImage(context: Context) = ImageShare(findActivity(context))

    fun withWeb(activity: Activity) = WebShare(activity)

    fun withWeb(context: Context) = WebShare(findActivity(context))

    fun withText(activity: Activity) = TextShare(activity)

    fun withText(context: Context) = TextShare(findActivity(context))

    /**
     * Checks the context itself, then only one level of baseContext. An application context, or a
     * wrapper around another wrapper, falls through to the NullPointerException.
     */
    private fun findActivity(context: Context): Activity {
        when(context) {
            is Activity -> {
                return context
            }
            is ContextWrapper -> {
                val baseContext = context.baseContext
                if(baseContext is Activity) {
                    return baseContext
                }
            }
        }
        throw NullPointerException("cannot from Context gain Activity")
    }
}
