/*
 * When the request starts, shows the loading dialog only if loading is true, then runs the
 * optional start callback.
 */
package com.elrelio.logic.sys.base

import com.elrelio.basic.mvp.MVPView

//@Implement The net loading
private class NetDiffStart(
    private val loading: Boolean,
    private val presenter: BaseRCPresenter<MVPView>,
    private val start: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        if (loading) presenter.viewNotify { showLoadingDialog() }
        this?.start?.invoke()
    }
}
