/*
 * Item animator of the live chat lists: new messages fade in and rows slide to their new place
 * quickly; the add and move durations also pace how often LiveImView flushes queued messages.
 */
package com.elrelio.logic.module.fastlive.utils

import androidx.recyclerview.widget.DefaultItemAnimator

class MsgItemAnimator : DefaultItemAnimator() {
    init {
        addDuration = 150
        moveDuration = 150
        removeDuration = 100
        changeDuration = 0
        supportsChangeAnimations = false
    }
}
