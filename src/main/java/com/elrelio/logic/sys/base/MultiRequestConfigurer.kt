/*
 * Installs callbacks on a multi-requester: start and finish wrappers show and hide the loading
 * dialog when loading is on, and success and error wrappers only forward to optional handlers,
 * with success getting every response in one string-keyed map.
 */
package com.elrelio.logic.sys.base

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.sys.http.HttpError
import com.elrelio.logic.sys.http.HttpRequest
import com.elrelio.service_lib.api.ComResp

class MultiRequestConfigurer(
    private val loading: Boolean,
    private val presenter: BaseRCPresenter<MVPView>,
    private val start: (() -> Unit)?,
    private val finish: (() -> Unit)?,
    private val success: ((Map<String, ComResp<*>>) -> Unit)?,
    private val error: ((HttpError) -> Unit)?
): (HttpRequest.MultiRequester) -> Unit {


    override fun invoke(requestMulti: HttpRequest.MultiRequester) {
        requestMulti.setOnStart(MultiStartCallback(loading, presenter, start))
        requestMulti.setOnFinish(MultiFinishCallback(loading, presenter, finish))
        requestMulti.setOnSuccess(MultiSuccessCallback(success))
        requestMulti.setOnError(MultiErrorCallback(error))
    }
}
