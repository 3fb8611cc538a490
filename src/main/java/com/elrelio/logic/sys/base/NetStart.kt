/*
 * Start hook that shows the presenter's loading dialog when loading is set, then runs start.
 */
package com.elrelio.logic.sys.base

internal class NetStart(
    private val loading: Boolean,
    private val presenter: BaseRCPresenter<*>,
    private val start: (() -> Unit)?
) :() -> Unit {

    override fun invoke() {
        if (loading) presenter.viewNotify { showLoadingDialog() }
        start?.invoke()
    }
}
