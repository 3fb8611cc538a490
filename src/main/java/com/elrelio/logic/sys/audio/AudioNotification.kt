/*
 * Builds and updates the media playback notification from two RemoteViews: a compact one and an
 * expanded one that adds a previous button. Their buttons fire broadcasts named after AudioAction
 * classes. The Notification is built on first need and cached until updateState swaps in fresh
 * views. updateInfo and updateState change the text, cover and play/pause pair on both views, then
 * hand the cached Notification to the caller's callback, which does the posting. updateInfo calls
 * back twice: once straight away through updateState, and again when the cover bitmap arrives. The
 * play/pause choice is read from the shared AudioPlayback state each time.
 */
package com.elrelio.logic.sys.audio

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.elrelio.logic.R
import com.elrelio.logic.sys.audio.action.AudioAction
import com.elrelio.logic.sys.audio.model.AudioPlayable

@SuppressLint("RemoteViewLayout")
class AudioNotification constructor(private val context: Context) {

    /**
     * Fixed identifier exposed for whoever posts this notification; this class itself never calls
     * notify.
     */
    val id = 100
    private val channelId = context.getString(R.string.audio_channel_id)
    private val channelName = context.getString(R.string.audio_channel_name)
    private val channelDesc = context.getString(R.string.audio_channel_desc)
    private val notificationManagerCompat = NotificationManagerCompat.from(context)
    /**
     * Declared after channelId because Kotlin runs property initializers in source order; placed
     * above it, the builder would receive a channel id that is still null.
     */
    private val notificationCompatBuilder = NotificationCompat.Builder(context, channelId)

    /**
     * Channels exist only from Android O. Low importance, with sound, vibration and lights off,
     * keeps updates from alerting the user, and public lockscreen visibility shows the controls on
     * the lock screen.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_LOW
            )
            channel.description = channelDesc
            channel.enableVibration(false)
            channel.enableLights(false)
            channel.setSound(null, null)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManagerCompat.createNotificationChannel(channel)
        }
    }

    /**
     * Both layouts start with play shown and pause hidden, matching a stopped player until
     * updateState runs.
     */
    private var remoteViewBig: RemoteViews = createBigView()

    private fun createBigView(): RemoteViews = RemoteViews(context.packageName, R.layout.audio_notification_big)
        .apply {
            setOnClickPendingIntent(
                R.id.close,
                createPaddingIntent(AudioAction.Close)
            )
            setOnClickPendingIntent(
                R.id.play,
                createPaddingIntent(AudioAction.Play())
            )
            setOnClickPendingIntent(
                R.id.pause,
                createPaddingIntent(AudioAction.Pause())
            )

            setOnClickPendingIntent(
                R.id.prev,
                createPaddingIntent(AudioAction.Prev)
            )

            setOnClickPendingIntent(
                R.id.next,
                createPaddingIntent(AudioAction.Next)
            )
            setViewVisibility(R.id.play, View.VISIBLE)
            setViewVisibility(R.id.pause, View.GONE)
        }

    /**
     * The compact layout wires the same buttons as the expanded one, except previous.
     */
    private var remoteViewNormal: RemoteViews = createNormalView()

    private fun createNormalView(): RemoteViews = RemoteViews(context.packageName, R.layout.audio_notification_normal)
        .apply {
            setOnClickPendingIntent(
                R.id.close,
                createPaddingIntent(AudioAction.Close)
            )
            setOnClickPendingIntent(
                R.id.play,
                createPaddingIntent(AudioAction.Play())
            )
            setOnClickPendingIntent(
                R.id.pause,
                createPaddingIntent(AudioAction.Pause())
            )

            setOnClickPendingIntent(
                R.id.next,
                createPaddingIntent(AudioAction.Next)
            )
            setViewVisibility(R.id.play, View.VISIBLE)
            setViewVisibility(R.id.pause, View.GONE)
        }

    private var request: Request? = null
    private var notification: Notification? = null
    private var currentTitle: String = ""
    private var currentSubtitle: String = ""
    private var currentCover: Bitmap? = null

    private fun resetViews() {
        remoteViewNormal = createNormalView()
        remoteViewBig = createBigView()
        remoteViewNormal.setTextViewText(R.id.title, currentTitle)
        remoteViewBig.setTextViewText(R.id.title, currentTitle)
        remoteViewNormal.setTextViewText(R.id.subtitle, currentSubtitle)
        remoteViewBig.setTextViewText(R.id.subtitle, currentSubtitle)
        currentCover?.let {
            remoteViewNormal.setImageViewBitmap(R.id.cover, it)
            remoteViewBig.setImageViewBitmap(R.id.cover, it)
        }
        notification = null
    }

    /**
     * Every action uses request code 0, so the PendingIntents differ only by the intent action,
     * which is the action class's qualified name; the package is set so the broadcast reaches the
     * app's own not-exported receiver. Play() and Pause() are created just to read
     * their class, so no constructor data travels with the broadcast.
     */
    private fun createPaddingIntent(action: AudioAction): PendingIntent {
        return PendingIntent.getBroadcast(
            context,
            0,
            Intent(action::class.qualifiedName).setPackage(context.packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Only cancels a cover load that is still in flight; the cached notification and views stay as
     * they are.
     */
    fun recycle() {
        if (request?.isRunning == true)
            request?.clear()
    }

    /**
     * A running earlier load is cleared first, so a slower old cover cannot arrive after a newer
     * one. The callback runs only on success; if loading fails, the views keep whatever cover they
     * had.
     */
    private fun getBitmap(url: String, callback: (Bitmap) -> Unit) {
        if (request?.isRunning == true)
            request?.clear()
        request = Glide.with(context)
            .asBitmap()
            .load(url)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    callback(resource)
                }
            })
            .request
    }

    /**
     * A null playable, or null fields, become empty text. The two callbacks come in order: first
     * with the new text and the current play/pause state, later with the cover added.
     */
    fun updateInfo(playable: AudioPlayable?, callback: (Notification) -> Unit) {
        val cover = playable?.cover ?: ""
        val title = playable?.title ?: ""
        val subtitle = playable?.subtitle ?: ""
        currentTitle = title
        currentSubtitle = subtitle
        remoteViewNormal.setTextViewText(R.id.title, title)
        remoteViewBig.setTextViewText(R.id.title, title)

        remoteViewNormal.setTextViewText(R.id.subtitle, subtitle)
        remoteViewBig.setTextViewText(R.id.subtitle, subtitle)

        remoteViewNormal.setViewVisibility(R.id.play, View.VISIBLE)
        remoteViewBig.setViewVisibility(R.id.play, View.VISIBLE)
        remoteViewNormal.setViewVisibility(R.id.pause, View.GONE)
        remoteViewBig.setViewVisibility(R.id.pause, View.GONE)

        updateState(callback)

        getBitmap(cover) {
            currentCover = it
            remoteViewNormal.setImageViewBitmap(R.id.cover, it)
            remoteViewBig.setImageViewBitmap(R.id.cover, it)
            callback(get())
        }
    }

    fun updateState(callback: (Notification) -> Unit) {
        resetViews()
        // While playing, pause is shown and play is hidden, so the visible button always offers
        // the opposite of the current state.
        if (AudioPlayback.get().state.isPlaying()) {
            remoteViewNormal.setViewVisibility(R.id.play, View.GONE)
            remoteViewBig.setViewVisibility(R.id.play, View.GONE)
            remoteViewNormal.setViewVisibility(R.id.pause, View.VISIBLE)
            remoteViewBig.setViewVisibility(R.id.pause, View.VISIBLE)
        } else {
            remoteViewNormal.setViewVisibility(R.id.play, View.VISIBLE)
            remoteViewBig.setViewVisibility(R.id.play, View.VISIBLE)
            remoteViewNormal.setViewVisibility(R.id.pause, View.GONE)
            remoteViewBig.setViewVisibility(R.id.pause, View.GONE)
        }
        callback(get())
    }

    /**
     * The notification is built on first call and reused until updateState clears it with fresh
     * views; until then, calls return the same object, and only the shared RemoteViews change.
     * PRIORITY_MAX takes effect below Android O, where channel importance does not exist. Tapping
     * the body opens NotificationActivity, and with auto-cancel off the notification stays after
     * the tap.
     */
    private fun get(): Notification {
        if (notification == null) {
            notification = notificationCompatBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCustomContentView(remoteViewNormal)
                .setCustomBigContentView(remoteViewBig)
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setAutoCancel(false)
                .setContentIntent(
                    PendingIntent.getActivity(
                        context,
                        0,
                        Intent(context, NotificationActivity::class.java),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                )
                .build()
        }
        return notification!!
    }
}
