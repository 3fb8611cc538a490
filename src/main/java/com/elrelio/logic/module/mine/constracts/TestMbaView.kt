/*
 * Callbacks that TestMbaPresenter uses to hand evaluation labels and live-room entry data to its
 * screen.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.EvaluateLabel

interface TestMbaView : MVPView {
    fun provideEvaluateLabels(list: List<EvaluateLabel>)
    fun enterLiveRoom(groupId: String, liveType: Int, openCamera: Boolean)
}
