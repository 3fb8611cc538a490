/*
 * Wraps a FrameView and forwards its attach, show and hide events to overridable hooks; subclasses
 * that override onShow or onHide must call super, or the onShow and onHide callbacks stop firing.
 */
package com.elrelio.logic.module.question_v2.view

import com.elrelio.logic.sys.widget.FrameView

open class QuesViewController(protected val frameView: FrameView) {

    init {
        frameView.onAttach = {
            onAttach()
        }
        frameView.onShow = {
            onShow()
        }

        frameView.onHide = {
            onHide()
        }
    }

    var onShow: (() -> Unit)? = null
    var onHide: (() -> Unit)? = null

    fun isShown(): Boolean = frameView.isShown

    protected open fun onAttach() {

    }

    protected open fun onShow() {
        onShow?.invoke()
    }

    protected open fun onHide() {
        onHide?.invoke()
    }

    fun show() = frameView.show()

    fun hide() = frameView.hide()
}
