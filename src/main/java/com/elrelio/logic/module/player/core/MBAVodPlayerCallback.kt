/*
 * Declares the full set of player event hooks and, through handler, turns a PlayerOperationEvent
 * plus an optional payload into a call on the matching hook. Only the click events listed in
 * handler are routed this way. The other hooks, such as errors, progress and orientation, must be
 * called directly by whoever holds the callback. DefaultVodPlayerCallback implements every hook as
 * a no-op.
 */
package com.elrelio.logic.module.player.core

import android.view.View
import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.logic.module.player.mdoel.MBAMediaInfo
import com.elrelio.logic.module.player.mdoel.PlayerError
import com.elrelio.logic.module.player.mdoel.PlayerOperationEvent
import com.elrelio.logic.module.player.mdoel.PlayerOperationEvent.*
import com.elrelio.logic.module.player.mdoel.VideoSharePlatform
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.SectionHighlight
import com.elrelio.service_lib.api.bean.SectionHomeWork

abstract class MBAVodPlayerCallback {
    /**
     * Dispatches one event to its hook; any event without a branch falls to else and is ignored.
     * obg carries a payload only for the events that need one.
     */
    fun handler(event: PlayerOperationEvent, obg: Any? = null) {
        when (event) {
            CLICK_HANDOUTS -> onHandouts()
            CLICK_DOWNLOAD -> onDownload()
            CLICK_EVALUATE -> onEvaluate()
            CLICK_AUDIO -> onAudioPlay()
            // The note event needs a View in obg: null skips the call, and any other type throws
            // ClassCastException at the cast.
            CLICK_NOTE -> {
                if (obg != null)
                    onClickNote(obg as View)
            }
            // The event carries no bitrate, so the hook always gets 0.
            CLICK_BITRATE -> onBitrateChanged(0)
            CLICK_FORWARD_15S -> onForward15s()
            CLICK_BACK_15S -> onBack15s()
            CLICK_NEXT -> onNextClick()
            CLICK_SELECTIONS -> onSelectionsClick()
            CLICK_FULL -> onFull()
            CLICK_LAND_ADD_PLAN -> onAddPlan()
            // Same rule as the note event, but obg must be a SectionHomeWork.
            CLICK_LAND_HOMEWORK -> {
                if (obg != null)
                    onHomeworkClick(obg as SectionHomeWork)
            }

            else -> {}
        }
    }

    abstract fun onError(error: PlayerError)

    abstract fun onLoadInfo(mbaVideoInfo: MBAMediaInfo)

    abstract fun onPlayBegin()

    abstract fun onPlayPause()

    abstract fun onPlayEnd()

    abstract fun onFull()

    abstract fun onSelectionsClick()

    abstract fun onPlayerLandscape()

    abstract fun onPlayerPortrait()

    abstract fun onPlaySeek(seek: Int)

    abstract fun onPlayProgress(progress: Int, playableProgress: Int, duration: Int)

    abstract fun onBackClick()

    abstract fun onDownload()

    abstract fun onEvaluate()

    abstract fun onHandouts()

    abstract fun onAudioPlay()

    abstract fun onPrepared()

    abstract fun onMore(view: View)

    abstract fun onNextClick()

    abstract fun onForward15s()

    abstract fun onBack15s()

    abstract fun onSpeedChanged(rate: Float)

    abstract fun onBitrateChanged(bitrate: Int)

    abstract fun onPlusClick()

    abstract fun onClickNote(view: View)

    abstract fun requestCloseRightSide()

    abstract fun onHomeworkClick(sectionHomeWork: SectionHomeWork)

    abstract fun onSectionHighlightHomeworkClick(sectionHomeWork: SectionHomeWork)

    abstract fun onSectionHighlights()

    abstract fun onSeekHighlightTime(highlight: SectionHighlight)

    abstract fun onShare(platform: VideoSharePlatform)

    abstract fun onPortShare()

    abstract fun onSectionClick(section: Section)

    abstract fun onSectionClick(section: SectionModel)

    abstract fun onAddPlan()
}
