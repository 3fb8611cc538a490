/*
 * Acts as a function that installs callbacks on a single HTTP requester; the start, finish and
 * success wrappers receive the loading flag and presenter, while the error wrapper gets only the
 * caller's optional handler.
 */
package com.elrelio.logic.sys.base

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.sys.http.HttpError
import com.elrelio.logic.sys.http.HttpRequest
import com.elrelio.service_lib.api.ComResp

class RequestConfigurer(
    private val loading: Boolean,
    private val presenter: BaseRCPresenter<MVPView>,
    private val start: (() -> Unit)?,
    private val finish: (() -> Unit)?,
    private val success: ((ComResp<*>) -> Unit)?,
    private val error: ((HttpError) -> Unit)?
): (HttpRequest.Requester) -> Unit {

    override fun invoke(request: HttpRequest.Requester) {
        request.setOnStart(RequestStartCallback(loading, presenter, start))
        request.setOnFinish(RequestFinishCallback(loading, presenter, finish))
        request.setOnSuccess(RequestSuccessCallback(loading, presenter, success))
        request.setOnError(RequestErrorCallback(error))
    }
}
