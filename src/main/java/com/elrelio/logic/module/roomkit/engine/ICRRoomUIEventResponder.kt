/*
 * Takes a UI event key with an EngineState; being a fun interface, it can be implemented by a
 * lambda.
 */
package com.elrelio.logic.module.roomkit.engine

import com.elrelio.logic.module.roomkit.common.EngineState

fun interface ICRRoomUIEventResponder {
    fun onRoomUIEvent(uiEvent: String, engineState: EngineState)
}
