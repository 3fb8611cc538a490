/*
 * Base class for building one notification per subclass. The subclass supplies the channel id,
 * name and text, and may override the icon, title, importance and auto-cancel. Construction
 * registers the channel on Android O and later; create then builds a minimum-priority,
 * service-category notification bound to that channel. channelId(), channelName() and importance()
 * run inside the base constructor, so overrides must not rely on subclass fields, which are
 * initialised later.
 */
package com.elrelio.logic.sys.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.elrelio.logic.R

abstract class MbaNotificationCreator(val context: Context) {

    abstract fun channelName(): String
    abstract fun channelId(): String
    abstract fun contentText(): String

    open fun smallIcon() = R.drawable.ic_notification_logo
    open fun contentTitle() = context.getString(R.string.app_label)
    open fun importance() = NotificationManager.IMPORTANCE_DEFAULT
    open fun autoCancel() = true

    /**
     * Read once, so the channel and every notification built share the same id.
     */
    private val channelId = channelId()
    private val notificationManagerCompat: NotificationManagerCompat

    init {
        notificationManagerCompat = NotificationManagerCompat.from(context)
        createChannel(channelId, channelName())
    }

    fun create(): Notification {
        // PRIORITY_MIN governs display before Android O; from O on, the channel's importance
        // applies instead.
        return NotificationCompat.Builder(context, channelId)
            .setContentTitle(contentTitle())
            .setContentText(contentText())
            .setSmallIcon(smallIcon())
            .setAutoCancel(autoCancel())
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()
    }

    private fun createChannel(channelId: String, channelName: String) {
        // Channels exist only from API 26, so older versions skip registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(channelId, channelName, importance())
            notificationChannel.lightColor = Color.BLUE
            // Private visibility hides the notification's content on a secure lock screen.
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            val notificationService =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationService.createNotificationChannel(notificationChannel)
        }
    }
}
