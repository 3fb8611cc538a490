/*
 * Callback the presenter invokes after a verification code is sent.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView

interface VerificationAccountView : MVPView {

    fun fetchCoded()
}
