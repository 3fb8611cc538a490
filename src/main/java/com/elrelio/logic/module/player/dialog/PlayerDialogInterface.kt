/*
 * Contract a player host implements for the side dialogs. It covers queries about what the player
 * supports, handlers for the user's choices, and notices when a dialog shows or hides.
 */
package com.elrelio.logic.module.player.dialog

import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.logic.module.player.mdoel.DynamicState
import com.elrelio.logic.module.player.mdoel.VideoSharePlatform
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.SectionHighlight
import com.elrelio.service_lib.api.bean.SectionHomeWork
import com.tencent.rtmp.TXBitrateItem
import java.util.ArrayList

interface PlayerDialogInterface {
    fun hasSubtitle(): Boolean
    fun hasAudio(): Boolean
    fun getDynamicState(): DynamicState
    fun showShare(): Boolean
    fun supportedBitrate(): ArrayList<TXBitrateItem>
    fun supportedFHD(): Boolean

    /**
     * Section click, full highlights and note play default to no-ops, so a host overrides only
     * what its dialogs use.
     */
    fun onSectionClick(section: Section) {}
    fun onSectionClick(section: SectionModel) {}
    fun onChangeBitrate(bitrate: Int)
    fun onChangeSpeed(speed: Float)
    /**
     * PlayerDialog calls these with the default false flags when it shows and when it is
     * dismissed.
     */
    fun onDialogShow(needStopFadeOut: Boolean = false)
    fun onDialogHide(needStartFadeIn: Boolean = false)
    fun onShare(sharePlatform: VideoSharePlatform)
    fun onShowShareMenu(isLand: Boolean)
    fun onHomework(homeWork: SectionHomeWork)
    fun onSeekHighlightTime(highlight: SectionHighlight)
    fun onFullHighlights() {}
    fun onNotePlay(playPercent: Int) {}
    fun onSwitchSubtitle(on: Boolean)
    fun subtitleState(): Boolean
    fun onClickAudio()
    /**
     * Called by PlayerDialog.onCreate with the dialog itself.
     */
    fun setTools(listener: OnPlayerDialogTools): OnPlayerDialogTools
}

val PlayerDialogInterface.dynamicState: DynamicState get() = getDynamicState()
