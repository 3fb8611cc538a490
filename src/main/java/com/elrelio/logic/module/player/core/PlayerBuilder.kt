/*
 * Wraps an existing MBATXVodPlayer and forwards each setting to it, returning itself from most
 * setters so calls can be chained. build hands back the same player instance it was given, so
 * settings applied after build still act on that player. Some methods, such as setPlayerId,
 * sendPlayStatus and the side-view calls, return nothing and so end a chain.
 */
package com.elrelio.logic.module.player.core

import android.content.Context
import androidx.lifecycle.Lifecycle
import com.elrelio.logic.module.player.MBATXVodPlayer
import com.elrelio.logic.module.player.mdoel.DynamicState
import com.elrelio.logic.module.player.mdoel.MassageObject
import com.elrelio.logic.module.player.mdoel.PlayerStatus
import com.elrelio.logic.module.player.view.PlayerCourseAudioView
import com.elrelio.logic.module.player.view.PlayerRightSideView
import com.elrelio.service_lib.api.bean.MBAVideoInfo

class PlayerBuilder(private val player: MBATXVodPlayer) {

    fun setPlayerId(id:String){
        player.playerId = id
    }

    /**
     * setType and setPlayerType write the same playerType field, so whichever is called last wins.
     */
    fun setType(type: Int): PlayerBuilder {
        player.playerType = type
        return this
    }

    fun setLandscape(): PlayerBuilder {
        player.isLandscape = true
        return this
    }

    fun addLifecycle(lifecycle: Lifecycle?): PlayerBuilder {
        player.addLifecycle(lifecycle)
        return this
    }

    fun setUseSensor(useSensor: Boolean): PlayerBuilder {
        return this
    }

    fun setVodPlayerCallback(callback: MBAVodPlayerCallback): PlayerBuilder {
        player.setCallBack(callback)
        return this
    }

    fun setDynamicState(dynamicState: DynamicState): PlayerBuilder {
        player.setDynamicState(dynamicState)
        return this
    }

    fun setAudioListener(listener: PlayerCourseAudioView.AudioListener): PlayerBuilder {
        player.setAudioListener(listener)
        return this
    }

    fun setPlayerType(playerType: Int): PlayerBuilder {
        player.playerType = playerType
        return this
    }

    /**
     * Forwards url to loadCover right away rather than at build, as every setter here acts
     * immediately.
     */
    fun setPlayerCover(url: String): PlayerBuilder {
        player.loadCover(url)
        return this
    }

    fun sendPlayStatus(
        status: PlayerStatus,
        massageObject: MassageObject? = null
    ) {
        player.sendPlayStatus(status, massageObject)
    }

    fun setDataSource(info: MBAVideoInfo):PlayerBuilder {
        player.setDataSource(info)
        return this
    }

    fun setDownloadState(state: Int): PlayerBuilder{
        player.onChangeDownloadState(state)
        return this
    }

    fun popupRightSideView(view:PlayerRightSideView){
        player.popupRightSideView(view)
    }

    fun closeRightSideView(){
        player.closeRightSideView()
    }

    fun getPlayQuality() = player.fetchPlayerQuality()

    fun build(): MBATXVodPlayer {
        return player
    }

    /**
     * Gives the context of the wrapped player view, reached through build.
     */
    fun context():Context{
        return build().context
    }

    /**
     * Forwards to the player's destroy; the builder still holds the same player afterwards.
     */
    fun destroy() {
        player.destroy()
    }

}
