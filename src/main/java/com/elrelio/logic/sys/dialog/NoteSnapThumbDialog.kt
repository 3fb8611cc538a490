/*
 * Shows a note image thumbnail in a popup window that closes three seconds after each
 * showAtLocation, or when the user drags right. showAtLocation clears idle and restarts a delayed
 * message on dismissHandler. When that message arrives, the handler sets idle back to true and
 * dismisses. Callers load the image with provideSnap, react to taps with onImgClick, and query
 * state with isIdle or location.
 */
package com.elrelio.logic.sys.dialog

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.ImageLoader
import com.elneren.common.util.logD
import com.elrelio.logic.R

/**
 * @desc 笔记画中画图片
 */
class NoteSnapThumbDialog(context: Context) : PopupWindow(context) {

    private var idle = true

    /**
     * Bound to the looper of the thread that creates the popup, falling back to the main looper
     * when that thread has none.
     */
    private val dismissHandler = object : Handler(Looper.myLooper() ?: Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_DISMISS) {
                idle = true
                if (isShowing) {
                    dismiss()
                }
            }
        }
    }

    var snapImageView: ImageView? = null
    var startX = 0
    var diffX = 0

    init {
        val inflate = LayoutInflater.from(context)
                .inflate(R.layout.layout_note_snap_thumb_dialog, null)
        contentView = inflate
        setBackgroundDrawable(null)
        isClippingEnabled = true
        animationStyle = R.style.NoteSnapImgPopAnim

        snapImageView = contentView.findViewById(R.id.iv_snap_thumb)
        snapImageView?.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> startX = event.rawX.toInt()
                MotionEvent.ACTION_MOVE -> {
                    diffX = event.rawX.toInt() - startX
                    // diffX is in raw screen pixels from the touch-down point, so only a rightward
                    // drag of more than 50 px dismisses; a leftward drag gives a negative value.
                    if (diffX > 50) {
                        dismiss()
                    }
                }
                else -> {
                }
            }
            // Returning false leaves the touch unconsumed, so the click set by onImgClick still
            // fires.
            false
        }
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        idle = false
        // Removing the pending message first means a repeated show restarts the three-second
        // countdown instead of keeping the earlier deadline.
        dismissHandler.removeMessages(MSG_DISMISS)
        dismissHandler.sendMessageDelayed(dismissHandler.obtainMessage(MSG_DISMISS), DISMISS_INTERVAL)
    }

    fun provideSnap(imgPath: String) {
        snapImageView?.run {
            ImageLoader.image(this, imgPath, dp = 5)
        }
    }

    fun onImgClick(onClick: () -> Unit) {
        snapImageView?.click { onClick() }
    }

    fun isIdle(): Boolean {
        return idle
    }

    fun location(): IntArray {
        val shader = IntArray(2)
        contentView.getLocationOnScreen(shader)
        logD("${shader[0]}  ---  ${shader[1]}")
        return shader
    }

    companion object {
        const val MSG_DISMISS = 0
        const val DISMISS_INTERVAL = 3000L
    }
}
