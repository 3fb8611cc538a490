/*
 * Shows the screen-sharing menu, which has a microphone toggle and a stop-sharing button. Taps go
 * to the ScreenSharingViewModel supplied by the base class, and the model reports the microphone
 * state back through updateAudioView.
 */
package com.elrelio.logic.module.roomkit.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.roomkit.controller.ICRViewOperationCallBack
import com.elrelio.logic.module.roomkit.viewmodel.ScreenSharingViewModel

/**
 * 共享屏幕总菜单view
 */
class ICRScreenSharingView(
    context: Context,
    attrs: AttributeSet? = null
) : BaseICRView<ScreenSharingViewModel>(context, attrs) {


    init {
        inflate(context, R.layout.layout_icr_screen_sharing, this)
        // Both click handlers use a safe call, so a tap made while viewModel is still null does
        // nothing.
        findViewById<LinearLayout>(R.id.layout_audio).click {
            viewModel?.toggleLocalAudio()
        }
        findViewById<LinearLayout>(R.id.layout_screen_sharing).click {
            viewModel?.stopScreenSharing()
        }
    }

    var onOperationCallBack: ICRViewOperationCallBack? = null


    /**
     * The view model gets this view so that it can call updateAudioView when the sharing audio state
     * changes.
     */
    override fun provideViewModel() = ScreenSharingViewModel(this)

    /**
     * The two branches are exclusive, so every call sets both the icon and the label. For example,
     * false shows the closed-audio icon with the close text.
     */
    fun updateAudioView(isOpenSharingAudio: Boolean) {
        if (isOpenSharingAudio) {
            findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.icon_icr_screen_share_audio_open)
            findViewById<TextView>(R.id.tv_audio).text = context.getString(R.string.com_icr_audio_open)
        }
        if (!isOpenSharingAudio) {
            findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.icon_icr_screen_share_audio_close)
            findViewById<TextView>(R.id.tv_audio)
                .setText(context.getString(R.string.com_icr_audio_close))
        }

    }
}
