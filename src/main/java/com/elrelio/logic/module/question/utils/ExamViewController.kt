/*
 * Base for overlays backed by a FrameView. At construction it hooks the view's attach, show and
 * hide into the overridable onAttach, onShow and onHide, and the default show/hide forward to the
 * matching lambdas. Overrides must call super to keep those lambdas firing. With a null frame
 * view, every call does nothing and isShown is false.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.module.question.constracts.QuesExamPresenter
import com.elrelio.logic.sys.widget.FrameView

open class ExamViewController(protected val presenter: QuesExamPresenter, protected val frameView: FrameView?) {
    var onShow: (() -> Unit)? = null
    var onHide: (() -> Unit)? = null

    init {
        frameView?.onAttach = { onAttach() }
        frameView?.onShow = { onShow() }
        frameView?.onHide = { onHide() }
    }

    fun isShown(): Boolean = frameView?.isShown ?: false

    protected open fun onAttach() {}

    protected open fun onShow() {
        onShow?.invoke()
    }

    protected open fun onHide() {
        onHide?.invoke()
    }

    fun show() {
        frameView?.show()
    }

    fun hide() {
        frameView?.hide()
    }
}
