/*
 * Handles a paper-detail fetch error by showing the error's own toast.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.http.HttpError

/**
 * 试卷详情获取异常
 */
object PaperDetailErrorToastC : (HttpError) -> Unit {
    override fun invoke(error: HttpError) {
        error.toast()
    }

}
