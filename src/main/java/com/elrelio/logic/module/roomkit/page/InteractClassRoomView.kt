/*
 * Declares room-screen callbacks for the room config, live-entry errors and evaluation labels.
 * Each has an empty default, so implementers override only what they need.
 */
package com.elrelio.logic.module.roomkit.page

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.module.roomkit.common.ICRRoomConfig
import com.elrelio.service_lib.api.bean.EvaluateLabel

interface InteractClassRoomView : MVPView {

    fun provideRoomConfig(config: ICRRoomConfig) {}

    fun enterLiveError(error: String) {

    }

    fun provideEvaluateLabels(list: List<EvaluateLabel>) {

    }
}
