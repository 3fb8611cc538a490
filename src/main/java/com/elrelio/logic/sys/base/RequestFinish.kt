/*
 * Hides the presenter's loading dialog when loading is true, then calls the finish callback if one
 * was supplied.
 */
package com.elrelio.logic.sys.base

//@Implement To hide dialog
private class RequestFinish(
    private val loading: Boolean,
    private val presenter: BaseRCPresenter,
    private val finish: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        if (loading) presenter.viewNotify { hideLoadingDialog() }
        this?.finish?.invoke()
    }
}
