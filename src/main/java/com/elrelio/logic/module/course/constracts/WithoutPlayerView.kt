/*
 * Callback contract through which the view is handed an MBAVideoInfo to play.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.MBAVideoInfo

interface WithoutPlayerView : MVPView {

    fun onPlay(info: MBAVideoInfo)
}
