/*
 * Names for message views; when one is passed as BaseMsgView.name it decides equality, so views
 * built with the same name compare equal.
 */
package com.elrelio.logic.module.fastlive.msgview

object MessageViewConst {
    const val MESSAGE_VIEW_BRIGHTNESS = "brightness"
    const val MESSAGE_VIEW_VOLUME = "volume"

    const val MESSAGE_VIEW_NO_NETWORK = "no_network"
    const val MESSAGE_VIEW_MOBILE_NETWORK = "mobile_network"
    const val MESSAGE_VIEW_ERROR = "error"

    const val MESSAGE_VIEW_LIVE_LOADING = "live_loading"
    const val MESSAGE_VIEW_LIVE_NOT_START = "live_not_start"
    const val MESSAGE_VIEW_TEACHER_NOT_ENTER = "teacher_not_enter"
    const val MESSAGE_VIEW_LIVE_END = "live_end"
    const val MESSAGE_VIEW_LIVE_EMPTY = "live_empty"

    const val MESSAGE_VIEW_SCALE_NOTICE = "scale_notice"
}
