/*
 * The two failure kinds the player distinguishes: network loss and playback failure.
 */
package com.elrelio.logic.module.player.mdoel

enum class PlayerError {
    ERROR_NET_WORK,
    ERROR_PLAY_FAIL,
}
