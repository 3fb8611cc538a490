/*
 * Installs four callbacks on an HTTP requester: success, error, start and finish. All of them are
 * built from the arguments stored at construction, so one instance gives every requester it is
 * applied to the same behaviour.
 */
package com.elrelio.logic.sys.base

import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.logic.sys.http.HttpError
import com.elrelio.logic.sys.http.HttpRequest
import com.elrelio.service_lib.api.ComResp

/*
@Implement Set callback
*/
private class NetRequestSetup(
    private val apiCache: ApiCache,
    private val success: ((ComResp) -> Unit)?,
    private val error: ((HttpError) -> Unit)?,
    private val loading: Boolean,
    private val presenter: BaseRCPresenter,
    private val start: (() -> Unit)?,
    private val finish: (() -> Unit)?
) : (HttpRequest.Requester) -> Unit {
    override fun invoke(request: HttpRequest.Requester) {
        request.onSuccess = NetSuccessHandler(apiCache, success)
        request.onError = NetErrorHandler(error)
        request.onStart = NetStartHandler(loading, presenter, start)
        // The finish step hides the loading dialog only when loading is true. It then runs the
        // finish callback, which may be null.
        request.onFinish = {
            if (loading) presenter.viewNotify { hideLoadingDialog() }
            this?.finish?.invoke()
        }
    }
}
