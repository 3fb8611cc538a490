/*
 * On success, notifies the presenter with SuccessLoadingNotify when loading is on, then passes the
 * response to the optional handler.
 */
package com.elrelio.logic.sys.base

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.ComResp

class RequestSuccessCallback(
    private val loading: Boolean,
    private val presenter: BaseRCPresenter<MVPView>,
    private val success: ((ComResp<*>) -> Unit)?
): (ComResp<*>) -> Unit {

    override fun invoke(it: ComResp<*>) {
        if (loading) presenter.viewNotify(SuccessLoadingNotify)
        success?.invoke(it)
    }
}
