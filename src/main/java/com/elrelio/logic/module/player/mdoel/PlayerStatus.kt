/*
 * States the player view can be switched to: loading shown or hidden, a mobile network alert, a
 * play error, a message, or a cover.
 */
package com.elrelio.logic.module.player.mdoel

enum class PlayerStatus {
    STATUS_SHOW_LOADING,
    STATUS_HIDE_LOADING,
    STATUS_MOBILE_NETWORK,
    STATUS_PLAY_ERROR,
    STATUS_MASSAGE,
    STATUS_COVER,
}
