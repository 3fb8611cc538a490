/*
 * Base for room view models. Each one can react to engine events, reaches the shared
 * ICRControllerCenter, and must implement attach and detach hooks.
 */
package com.elrelio.logic.module.roomkit.viewmodel

import com.elrelio.logic.module.roomkit.ICRControllerCenter
import com.elrelio.logic.module.roomkit.engine.EngineEventParams
import com.elrelio.logic.module.roomkit.engine.ICREngineEvent
import com.elrelio.logic.module.roomkit.engine.ICREngineEventResponder

abstract class BasicsViewModel : ICREngineEventResponder {

    protected val controllerCenter by lazy { ICRControllerCenter }

    /**
     * Empty by default, so a subclass overrides it only when it needs engine events.
     */
    override fun onEngineEvent(event: ICREngineEvent, params: EngineEventParams?) {

    }

    abstract fun onAttached()

    abstract fun onDetached()
}
