/*
 * Supplies an empty body for every abstract hook of MBAVodPlayerCallback, so a caller can subclass
 * this open class and override only the events it needs. Events routed through the inherited
 * handler still reach these methods and end there unless overridden.
 */
package com.elrelio.logic.module.player.core

import android.view.View
import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.logic.module.player.mdoel.MBAMediaInfo
import com.elrelio.logic.module.player.mdoel.PlayerError
import com.elrelio.logic.module.player.mdoel.VideoSharePlatform
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.SectionHighlight
import com.elrelio.service_lib.api.bean.SectionHomeWork

open class DefaultVodPlayerCallback : MBAVodPlayerCallback() {
    /**
     * By default a playback error is dropped without any report; override this to surface it.
     */
    override fun onError(error: PlayerError) {

    }

    override fun onLoadInfo(mbaVideoInfo: MBAMediaInfo) {

    }

    override fun onPlayBegin() {

    }

    override fun onPlayPause() {

    }

    override fun onPlayEnd() {

    }

    override fun onPlayerLandscape() {

    }

    override fun onPlayerPortrait() {

    }

    override fun onPlaySeek(seek: Int) {

    }

    override fun onPlayProgress(progress: Int, playableProgress: Int, duration: Int) {

    }

    override fun onFull() {

    }

    override fun onBackClick() {

    }

    override fun onNextClick() {

    }

    override fun onSelectionsClick() {

    }

    override fun onDownload() {

    }

    override fun onEvaluate() {

    }

    override fun onHandouts() {

    }

    override fun onAudioPlay() {

    }

    override fun onPrepared() {

    }

    override fun onMore(view: View) {

    }

    override fun onForward15s() {

    }

    override fun onBack15s() {

    }

    override fun onSpeedChanged(rate: Float) {

    }

    /**
     * When reached through handler for CLICK_BITRATE, bitrate is always 0 here.
     */
    override fun onBitrateChanged(bitrate: Int) {

    }


    override fun onPlusClick() {

    }

    override fun onClickNote(view: View) {

    }

    override fun requestCloseRightSide() {

    }

    override fun onHomeworkClick(sectionHomeWork: SectionHomeWork) {

    }

    override fun onSectionHighlightHomeworkClick(sectionHomeWork: SectionHomeWork) {

    }

    override fun onSectionHighlights() {

    }

    override fun onSeekHighlightTime(highlight: SectionHighlight) {

    }

    override fun onShare(platform: VideoSharePlatform) {

    }

    override fun onPortShare() {

    }

    /**
     * Two overloads share this name and are told apart only by the argument type, Section versus
     * SectionModel, so each must be overridden on its own.
     */
    override fun onSectionClick(section: Section) {

    }

    override fun onSectionClick(section: SectionModel) {

    }

    override fun onAddPlan() {

    }
}
