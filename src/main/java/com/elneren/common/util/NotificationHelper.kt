/*
 * Wraps a context to create the app's single notification channel, post notifications through the
 * system notification manager, and open the system notification settings screens. The manager is
 * fetched once and then cached. On Android 8.0 and later, notifications need a registered channel,
 * so createNotificationChannel should run before notify.
 */
package com.elneren.common.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationCompat

class NotificationHelper(base: Context) : ContextWrapper(base) {

    companion object {
        /**
         * Public so that callers can pass it to NotificationCompat.Builder and to
         * openChannelSetting; the channel name and description are what users see in system
         * settings.
         */
        const val CHANNEL_ID = "MBAMaster"
        private const val CHANNEL_NAME = "MBAMaster"
        private const val CHANNEL_DESCRIPTION = "Mba大师课程通知"
    }

    private var mNotificationChannel: NotificationChannel? = null

    private var mNotificationManager: NotificationManager? = null

    /**
     * Fetches the system service on first access and caches it; both createNotificationChannel and
     * notify go through this getter.
     */
    private val notificationManager: NotificationManager?
        get() {
            if (mNotificationManager == null) {
                mNotificationManager = getSystemService(
                    Context.NOTIFICATION_SERVICE) as NotificationManager
            }
            return mNotificationManager
        }

    /**
     * 创建渠道 Oreo 版本以上执行
     */
    fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering a channel whose id already exists does not create a duplicate, so
            // calling this on every start is harmless.
            mNotificationChannel =
                NotificationChannel(
                    CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT
                ).apply {
                    description = CHANNEL_DESCRIPTION
                }
            if (notificationManager != null) {
                notificationManager!!.createNotificationChannel(mNotificationChannel!!)
            }
        }
    }

    fun notify(id: Int, builder: NotificationCompat.Builder) {
        if (notificationManager != null) {
            // Posting again with the same id replaces the earlier notification instead of adding a
            // second one.
            notificationManager!!.notify(id, builder.build())
        }
    }

    fun openChannelSetting(channelId: String) {
        val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
        // Checking for a matching activity first avoids the exception startActivity throws when no
        // settings screen handles the intent.
        val resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        if (resolveInfo != null) {
            startActivity(intent)
        }
    }

    fun openNotificationSetting() {
        val intent = Intent().apply {
            action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        }
        val resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        if (resolveInfo != null) {
            startActivity(intent)
        }
    }

}
