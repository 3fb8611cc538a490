/*
 * Receives engine events; params may be omitted and then default to null.
 */
package com.elrelio.logic.module.roomkit.engine

interface ICREngineEventResponder {

    fun onEngineEvent(event: ICREngineEvent, params: EngineEventParams? = null)

}
