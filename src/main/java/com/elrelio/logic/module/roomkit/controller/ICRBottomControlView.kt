/*
 * Renders a room's bottom control bar with camera, microphone, beauty, screen-share and chat
 * buttons. Each engine-state event replaces the cached EngineState and repaints only the icons
 * that event concerns, while "control_init" repaints everything. Clicks read the cached state to
 * pick which event name to send through the callback, so both the icons and the operation sent
 * depend on the last state pushed in. The host must set the callback before the user can click.
 */
package com.elrelio.logic.module.roomkit.controller

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.module.roomkit.common.EngineState

class ICRBottomControlView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    BaseICRControlView(context, attributeSet) {

    /**
     * Holds the default state until the first onEngineStateChanged call; clicks before then act on
     * these defaults.
     */
    private var engineState: EngineState = EngineState()

    //第一次打开麦克风
    private var isFirstOpenMicrophone = true
    /**
     * Like the microphone flag, lets the toast fire only on the first click that finds the camera
     * open; later clicks skip it.
     */
    private var isFirstOpenCamera = true

    init {
        // Inflated with attachToRoot true, so the layout's views become children of this frame and
        // findViewById finds them.
        LayoutInflater.from(context).inflate(R.layout.layout_icr_bottom_control, this, true)

        findViewById<RelativeLayout>(R.id.layout_control_camera).click {
            // With the camera on, the first click shows a toast and still sends "close_camera"
            // below.
            if (isFirstOpenCamera && engineState.isOpenCamera) {
                isFirstOpenCamera = false
                toastShort(R.string.com_icr_not_open_camera)
            }
            onViewOperation(engineState.isOpenCamera, "open_camera", "close_camera")
        }
        findViewById<RelativeLayout>(R.id.layout_control_microphone).click {
            // While all users are muted, every click only shows a toast and sends nothing.
            if (engineState.isMicrophoneDisableForAllUser) {
                toastShort(R.string.com_icr_all_teacher_open_all_user_mute)
                return@click
            }
            if (isFirstOpenMicrophone && engineState.isOpenMicrophone) {
                isFirstOpenMicrophone = false
                toastShort(R.string.com_icr_not_open_microphone)
            }
            onViewOperation(engineState.isOpenMicrophone, "open_microphone", "close_microphone")
        }
        findViewById<RelativeLayout>(R.id.layout_control_beauty).click {
            onViewOperation(engineState.isOpenBeauty, "open_beauty", "close_beauty")
        }
        findViewById<RelativeLayout>(R.id.layout_control_screen_sharing).click {
            // Always sends the apply request; no local state is checked.
            controller.onViewOperation("apply_screen_sharing")
        }
        findViewById<RelativeLayout>(R.id.layout_control_chat).click {
            // The open and close names are passed in the other order here, so an unfolded chat
            // sends "open_chat" and a folded one sends "close_chat".
            onViewOperation(engineState.chatUnfold, "close_chat", "open_chat")
        }

    }

    override fun onEngineStateChanged(eventKey: String, engineState: EngineState) {
        // Stored before the switch, so the click handlers use the newest state even for event keys
        // the when ignores.
        this.engineState = engineState
        when (eventKey) {
            "control_init" -> initView(engineState)
            "local_camera_open_or_close" -> {
                // Each event key repaints one icon from the matching flag; the two ifs act as an
                // if-else.
                if (engineState.isOpenCamera) {
                    findViewById<ImageView>(R.id.iv_control_camera).setImageResource(R.drawable.icon_icr_bottom_control_camera_open)
                }
                if (!engineState.isOpenCamera) {
                    findViewById<ImageView>(R.id.iv_control_camera).setImageResource(R.drawable.icon_icr_bottom_control_camera_close)
                }
            }

            "local_Microphone_open_or_close" -> {
                if (engineState.isOpenMicrophone) {
                    findViewById<ImageView>(R.id.iv_control_microphone).setImageResource(R.drawable.icon_icr_bottom_control_microphone_open)
                }
                if (!engineState.isOpenMicrophone) {
                    findViewById<ImageView>(R.id.iv_control_microphone).setImageResource(R.drawable.icon_icr_bottom_control_microphone_close)
                }
            }

            "all_user_microphone_disable" -> {
                // When the all-user mute is lifted, the icon follows isLastMicrophoneOpen rather
                // than isOpenMicrophone.
                if (engineState.isMicrophoneDisableForAllUser) {
                    findViewById<ImageView>(R.id.iv_control_microphone).setImageResource(R.drawable.icon_icr_bottom_control_microphone_close)
                }
                if (!engineState.isMicrophoneDisableForAllUser) {
                    if (engineState.isLastMicrophoneOpen()) {
                        findViewById<ImageView>(R.id.iv_control_microphone).setImageResource(R.drawable.icon_icr_bottom_control_microphone_open)
                    }
                    if (!engineState.isLastMicrophoneOpen()) {
                        findViewById<ImageView>(R.id.iv_control_microphone).setImageResource(R.drawable.icon_icr_bottom_control_microphone_close)
                    }
                }
            }
            "local_beauty_open_or_close" -> {
                if (engineState.isOpenBeauty) {
                    findViewById<ImageView>(R.id.iv_control_beauty).setImageResource(R.drawable.icon_icr_bottom_control_beauty_open)
                }
                if (!engineState.isOpenBeauty) {
                    findViewById<ImageView>(R.id.iv_control_beauty).setImageResource(R.drawable.icon_icr_bottom_control_beauty_close)
                }
            }
            "chat_expand_change" -> {
                // The badge shows only while the unread count is above zero and the chat is
                // folded; a count of 3 while folded shows it, and any count while unfolded hides
                // it.
                findViewById<TextView>(R.id.tv_chat_count).visible(engineState.chatCount > 0 && !engineState.chatUnfold)
                if (engineState.chatUnfold) {
                    findViewById<ImageView>(R.id.iv_control_chat).setImageResource(R.drawable.icon_icr_bottom_control_chat_open)
                }
                if (!engineState.chatUnfold) {
                    findViewById<ImageView>(R.id.iv_control_chat).setImageResource(R.drawable.icon_icr_bottom_control_chat_close)
                }
            }
            "chat_count_change" -> {
                // Applies the same badge rule as chat_expand_change, then sets the text from
                // chatCountStr.
                findViewById<TextView>(R.id.tv_chat_count).visible(engineState.chatCount > 0 && !engineState.chatUnfold)
                findViewById<TextView>(R.id.tv_chat_count).setText(
                    engineState.chatCountStr(),
                    TextView.BufferType.NORMAL
                )
            }
        }

    }

    /**
     * Toggles the feature: an open one sends closeEvent and a closed one sends openEvent, so a
     * camera that is on sends "close_camera".
     */
    private fun onViewOperation(isOpen: Boolean, openEvent: String, closeEvent: String) {
        if (isOpen) {
            controller.onViewOperation(closeEvent)
        }
        if (!isOpen) {
            controller.onViewOperation(openEvent)
        }
    }

    /**
     * Full repaint for "control_init". Unlike the case where the mute is lifted, the microphone
     * icon here follows isOpenMicrophone when no all-user mute is active.
     */
    private fun initView(engineState: EngineState) {
        // camera
        if (engineState.isOpenCamera) {
            findViewById<ImageView>(R.id.iv_control_camera).setImageResource(R.drawable.icon_icr_bottom_control_camera_open)
        }
        if (!engineState.isOpenCamera) {
            findViewById<ImageView>(R.id.iv_control_camera).setImageResource(R.drawable.icon_icr_bottom_control_camera_close)
        }
        //  microphone
        if (engineState.isMicrophoneDisableForAllUser) {
            findViewById<ImageView>(R.id.iv_control_microphone).setImageResource(R.drawable.icon_icr_bottom_control_microphone_close)
        }
        if (!engineState.isMicrophoneDisableForAllUser) {
            if (engineState.isOpenMicrophone) {
                findViewById<ImageView>(R.id.iv_control_microphone).setImageResource(R.drawable.icon_icr_bottom_control_microphone_open)
            }
            if (!engineState.isOpenMicrophone) {
                findViewById<ImageView>(R.id.iv_control_microphone).setImageResource(R.drawable.icon_icr_bottom_control_microphone_close)
            }
        }
        // beauty
        if (engineState.isOpenBeauty) {
            findViewById<ImageView>(R.id.iv_control_beauty).setImageResource(R.drawable.icon_icr_bottom_control_beauty_open)
        }
        if (!engineState.isOpenBeauty) {
            findViewById<ImageView>(R.id.iv_control_beauty).setImageResource(R.drawable.icon_icr_bottom_control_beauty_close)
        }
        //chat
        findViewById<TextView>(R.id.tv_chat_count).visible(engineState.chatCount > 0 && !engineState.chatUnfold)
        if (engineState.chatUnfold) {
            findViewById<ImageView>(R.id.iv_control_chat).setImageResource(R.drawable.icon_icr_bottom_control_chat_open)
        }
        if (!engineState.chatUnfold) {
            findViewById<ImageView>(R.id.iv_control_chat).setImageResource(R.drawable.icon_icr_bottom_control_chat_close)
        }
        findViewById<TextView>(R.id.tv_chat_count).setText(
            engineState.chatCountStr(),
            TextView.BufferType.NORMAL
        )

        // Init also tells the user once about an active all-user mute; after that, the microphone
        // click handler repeats the toast.
        if (engineState.isMicrophoneDisableForAllUser) {
            toastShort(R.string.com_icr_all_teacher_open_all_user_mute)
        }
    }

}
