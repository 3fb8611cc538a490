/*
 * At start, asks the presenter to show the loading dialog when loading is on, then runs the
 * optional start handler.
 */
package com.elrelio.logic.sys.base

import com.elrelio.basic.mvp.MVPView

class MultiStartCallback(
    private val loading: Boolean,
    private val presenter: BaseRCPresenter<MVPView>,
    private val start: (() -> Unit)?
): () -> Unit {

    override fun invoke() {
        if (loading) presenter.viewNotify(ShowLoadingDialog)
        start?.invoke()
    }
}
