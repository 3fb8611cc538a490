/*
 * Ties a frame layout's window lifetime to a view model. On each attach a model is obtained and
 * attached, and on detach it is detached and dropped. Engine events reach the model only while the
 * view is attached.
 */
package com.elrelio.logic.module.roomkit.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.elrelio.logic.module.roomkit.engine.EngineEventParams
import com.elrelio.logic.module.roomkit.engine.ICREngineEvent
import com.elrelio.logic.module.roomkit.engine.ICREngineEventResponder
import com.elrelio.logic.module.roomkit.viewmodel.BasicsViewModel

abstract class BaseICRView<M : BasicsViewModel> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ICREngineEventResponder {

    protected var viewModel: M? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A fresh model is requested on every attach, so a reattached view does not reuse the
        // previous instance.
        viewModel = provideViewModel()
        viewModel?.onAttached()
    }

    override fun onDetachedFromWindow() {
        viewModel?.onDetached()
        // Clearing the reference turns engine events that arrive after detach into no-ops.
        viewModel = null
        super.onDetachedFromWindow()
    }

    override fun onEngineEvent(event: ICREngineEvent, params: EngineEventParams?) {
        viewModel?.onEngineEvent(event, params)
    }

    protected abstract fun provideViewModel(): M?
}
