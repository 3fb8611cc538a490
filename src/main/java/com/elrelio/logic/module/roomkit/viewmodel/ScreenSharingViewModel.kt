/*
 * Backs the screen-sharing panel. On attach it reads the sharing-audio flag from the engine state,
 * shows it, and then keeps it in sync through room UI events until detached. Toggling only asks
 * the controller to start or stop system audio loopback.
 */
package com.elrelio.logic.module.roomkit.viewmodel

import com.elrelio.logic.module.roomkit.common.EngineState
import com.elrelio.logic.module.roomkit.engine.ICRRoomUIEventResponder
import com.elrelio.logic.module.roomkit.view.ICRScreenSharingView

class ScreenSharingViewModel(private val screenSharingView: ICRScreenSharingView): BasicsViewModel(), ICRRoomUIEventResponder {

    private var isOpenSharingAudio = false

    override fun onAttached() {
        isOpenSharingAudio = controllerCenter.fetchEngineState().isOpenSharingAudio
        screenSharingView.updateAudioView(isOpenSharingAudio)
        controllerCenter.subscribeRoomUIEvent(this)
    }

    override fun onDetached() {
        controllerCenter.unSubscribeRoomUIEvent(this)
    }

    /**
     * isOpenSharingAudio is not changed here. It is updated only when a sharing_audio_change event
     * reports the new engine state.
     */
    fun toggleLocalAudio() {
        if (isOpenSharingAudio) {
            controllerCenter.stopSystemAudioLoopback()
        } else {
            controllerCenter.startSystemAudioLoopback()
        }
    }

    fun stopScreenSharing() {
        controllerCenter.stopScreenSharing()
    }

    override fun onRoomUIEvent(uiEvent: String, engineState: EngineState) {
        // Every other UI event name is ignored.
        if (uiEvent == "sharing_audio_change") {
            isOpenSharingAudio = engineState.isOpenSharingAudio
            screenSharingView.updateAudioView(isOpenSharingAudio)
        }
    }


}
