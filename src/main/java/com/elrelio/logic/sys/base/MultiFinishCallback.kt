/*
 * At finish, asks the presenter to hide the loading dialog when loading is on, mirroring the start
 * callback, then runs the optional finish handler.
 */
package com.elrelio.logic.sys.base

import com.elrelio.basic.mvp.MVPView

class MultiFinishCallback(
    private val loading: Boolean,
    private val presenter: BaseRCPresenter<MVPView>,
    private val finish: (() -> Unit)?
): () -> Unit {

    override fun invoke() {
        if (loading) presenter.viewNotify(HideLoadingDialog)
        finish?.invoke()
    }
}
