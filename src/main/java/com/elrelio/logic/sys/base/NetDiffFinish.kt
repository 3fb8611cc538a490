/*
 * When the request finishes, hides the loading dialog only if loading is true, then runs the
 * optional finish callback.
 */
package com.elrelio.logic.sys.base

import com.elrelio.basic.mvp.MVPView

// @Implement The net loading finish
private class NetDiffFinish(
    private val loading: Boolean,
    private val presenter: BaseRCPresenter<MVPView>,
    private val finish: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        if (loading) presenter.viewNotify { hideLoadingDialog() }
        this?.finish?.invoke()
    }
}
