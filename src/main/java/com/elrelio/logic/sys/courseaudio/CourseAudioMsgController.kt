/*
 * Replaces an audio player view with a message panel inside a container, with an optional action
 * button. Every showMsg overload ends in the string version, which inflates a new panel on each
 * call. addView empties the container first, so only one message is shown at a time, and it hides
 * audioView. clear removes the panel and shows audioView again.
 */
package com.elrelio.logic.sys.courseaudio

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elrelio.logic.R

class CourseAudioMsgController(private val audioView: View,
                               private val container: FrameLayout) {
    /**
     * attachToRoot is false, so the container's layout params apply but the view is only added by
     * addView.
     */
    private fun inflater(@LayoutRes layoutId: Int) = LayoutInflater.from(container.context).inflate(layoutId, container, false)


    fun showMsg(@StringRes msgId: Int) {
        showMsg(msgId, 0, null)
    }


    fun showMsg(msg: String) {
        showMsg(msg, null, null)
    }


    fun showMsg(@StringRes msgId: Int, @StringRes btnId: Int, clicked: (() -> Unit)?) {
        val msg = container.context.getString(msgId)
        // A btnId of 0 or less means no button: btn becomes null and the button is hidden.
        val btn = if (btnId > 0) container.context.getString(btnId) else null
        showMsg(msg, btn, clicked)
    }


    fun showMsg(msg: String, btn: String?, clicked: (() -> Unit)?) {
        val msgView = inflater(R.layout.layout_audio_msg)
        msgView.findViewById<TextView>(R.id.tv_audio_msg).text = msg
        val btnView = msgView.findViewById<TextView>(R.id.tv_audio_btn)
        // The button is shown only when it has both non-empty text and a click callback.
        if (btn.isNullOrEmpty() || clicked == null) {
            btnView.gone()
        } else {
            btnView.visible()
            btnView.text = btn
            btnView.setOnClickListener { clicked() }
        }
        addView(msgView)
    }

    fun show4G(clicked: () -> Unit) {
        showMsg(R.string.video_3g_4g_alert, R.string.video_go_on_play, clicked)
    }

    fun showNoNet(clicked: () -> Unit) {
        showMsg(R.string.course_audio_msg_no_net, R.string.course_audio_back_to_video, clicked)
    }

    fun clear() {
        clearView()
    }


    private fun addView(view: View) {
        container.removeAllViews()
        container.addView(view)
        audioView.gone()
    }

    private fun clearView() {
        container.removeAllViews()
        audioView.visible()
    }
}
