/*
 * Which stream is playing: the main video, or the ad before or after it.
 */
package com.elrelio.logic.module.player.mdoel

enum class PlayingType {
    PLAYING_START_AD,
    PLAYING_END_AD,
    PLAYING_MAIN
}
