/*
 * Receives the video info the presenter builds for playback.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.MBAVideoInfo

interface LandVideoPlayerView : MVPView {

    fun onPlay(info:MBAVideoInfo)
}
