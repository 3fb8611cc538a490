/*
 * Supplies the history-sync notification's channel id, channel name and content text from string
 * resources to MbaNotificationCreator, with IMPORTANCE_NONE, the Android level at which a
 * channel's notifications are not shown.
 */
package com.elrelio.logic.sys.utils

import android.app.NotificationManager
import android.content.Context

import com.elrelio.logic.R

class HistorySyncNotificationCreator(context: Context) : MbaNotificationCreator(context) {
    override fun channelId(): String = context.getString(R.string.channel_id_history_sync)

    override fun channelName(): String = context.getString(R.string.channel_name_history_sync)

    override fun contentText(): String = context.getString(R.string.notification_history_sync_service_content)

    override fun importance(): Int = NotificationManager.IMPORTANCE_NONE

}
