/*
 * Counts started activities to tell when the app as a whole enters the foreground or background,
 * and notifies registered listeners on each change. The count going from 0 to 1 counts as
 * foreground, and from 1 to 0 as background. On those same changes it also reports the state to
 * the Tencent IM offline push manager; for the background case it first looks up the total unread
 * message count. init must run before the static listener methods, since they reach the lateinit
 * instance.
 */
package com.elrelio.logic.sys.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.elneren.common.util.logD
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import java.util.LinkedList

class AppLifecycle : Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * This is assigned only in init; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: AppLifecycle

        fun init(application: Application) {
            instance = AppLifecycle()
            // Activities started before this registration are never counted.
            application.registerActivityLifecycleCallbacks(instance)
        }

        fun registerAppForegroundStateChangedListener(listener: OnAppForegroundStateChangedListener) {
            // There is no duplicate check, so a listener added twice is called twice; remove drops
            // only its first occurrence.
            instance.onAppForegroundStateChangedListenerList.add(listener)
        }

        fun removeAppForegroundStateChangedListener(listener: OnAppForegroundStateChangedListener) {
            instance.onAppForegroundStateChangedListenerList.remove(listener)
        }

        /**
         * mAppStatus starts at -1, the same value as STATUS_FORCE_KILLED, and this class never
         * changes it.
         */
        const val STATUS_FORCE_KILLED = -1
        const val STATUS_NORMAL = 1
    }

    /**
     * Counts activities between onStart and onStop. For example, going from A to B starts B (count
     * 2) before A stops (count 1), so no background event fires.
     */
    private var foregroundCount = 0

    // 状态码标识
    var mAppStatus = -1
    // 创建观察者集合
    private var onAppForegroundStateChangedListenerList = LinkedList<OnAppForegroundStateChangedListener>()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {

        // The pre-increment tests the new count, so only the first started activity signals
        // foreground.
        if (++foregroundCount == 1) {
            notifyAppForegroundStateChanged(true)
            // The IM SDK is told the app is in front; the result is only logged.
            V2TIMManager.getOfflinePushManager().doForeground(object : V2TIMCallback {
                override fun onSuccess() {
                    logD("doForeground success")
                }

                override fun onError(code: Int, desc: String?) {
                    logD("doForeground error $desc")
                }

            })
        }
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        // Only the last stopped activity signals background, and listeners hear it before the
        // asynchronous unread-count lookup.
        if (--foregroundCount == 0) {
            notifyAppForegroundStateChanged(false)
            V2TIMManager.getConversationManager()
                .getTotalUnreadMessageCount(object : V2TIMValueCallback<Long> {
                    override fun onSuccess(aLong: Long) {
                        // The unread total is narrowed to Int before it is passed to doBackground.
                        V2TIMManager.getOfflinePushManager()
                            .doBackground(
                                aLong.toInt(),
                                object : V2TIMCallback {
                                    override fun onError(code: Int, desc: String) {
                                        logD("doBackground error $desc")
                                    }

                                    override fun onSuccess() {
                                        logD("doBackground success")
                                    }
                                })
                    }

                    // If the unread count can't be fetched, doBackground is never called.
                    override fun onError(code: Int, desc: String) {}
                })
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {

    }


    /**
     * 通知所有观察者应用在前台和后台切换
     * @param isForeground
     */
    private fun notifyAppForegroundStateChanged(isForeground: Boolean) {
        // Listeners run synchronously on the main thread, in the order they were registered.
        for (listener in onAppForegroundStateChangedListenerList) {
            if (isForeground) {
                //切到前台
                listener.onForeground()
            } else {
                //切到后台
                listener.onBackground()
            }
        }
    }

    /**
     * 观察者用于监听应用在前台还是在后台
     */
    interface OnAppForegroundStateChangedListener {
        fun onForeground()
        fun onBackground()
    }


}
