/*
 * Shows the presenter's loading dialog when loading is true, then calls the start callback if one
 * was supplied.
 */
package com.elrelio.logic.sys.base

//@Implement To show dialog
private class RequestStart(
    private val loading: Boolean,
    private val presenter: BaseRCPresenter,
    private val start: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        if (loading) presenter.viewNotify { showLoadingDialog() }
        this?.start?.invoke()
    }
}
