/*
 * The stack of live activities, as blankj's ActivityUtils keeps it once init has registered the
 * application (oldest first, newest last). The app's own look-ups by class (find, count, truncate)
 * work on that list; the rest hands on to blankj.
 */
package com.elneren.common.util

import android.app.Activity
import android.app.Application
import com.blankj.utilcode.util.ActivityUtils as BlankjActivityUtils
import com.blankj.utilcode.util.Utils as BlankjUtils

object ActivityUtils {

    fun init(application: Application) {
        BlankjUtils.init(application)
    }

    /** Live activities, oldest first. */
    private val activities: List<Activity>
        get() = BlankjActivityUtils.getActivityList().reversed().filter { !it.isFinishing }

    fun getTopActivity(): Activity? = BlankjActivityUtils.getTopActivity()

    @get:JvmName("topActivity")
    val topActivity: Activity?
        get() = getTopActivity()

    /** The oldest live activity of this class. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> findActivity(clazz: Class<T>): T? = activities.firstOrNull { it.javaClass == clazz } as T?

    /** The newest live activity of this class. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> findLastActivity(clazz: Class<T>): T? = activities.lastOrNull { it.javaClass == clazz } as T?

    fun activityCount(clazz: Class<out Activity>): Int = activities.count { it.javaClass == clazz }

    fun isActivityExistsInStack(clazz: Class<out Activity>): Boolean = BlankjActivityUtils.isActivityExistsInStack(clazz)

    fun finishActivity(clazz: Class<out Activity>) = BlankjActivityUtils.finishActivity(clazz)

    fun finishToActivity(activity: Activity, isIncludeSelf: Boolean): Boolean =
        BlankjActivityUtils.finishToActivity(activity, isIncludeSelf)

    fun finishAllActivities() = BlankjActivityUtils.finishAllActivities()

    /** Finishes every activity at once, without transition animations. */
    fun finishAllActivitiesByHuawei() = BlankjActivityUtils.finishAllActivities(0, 0)

    /** Keeps the oldest activity of this class and finishes every activity above it. */
    fun finishTruncateAfterFirstActivity(clazz: Class<out Activity>) {
        val list = activities
        val first = list.indexOfFirst { it.javaClass == clazz }
        if (first < 0) return
        list.drop(first + 1).forEach { it.finish() }
    }
}
