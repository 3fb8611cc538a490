/*
 * View for QR authorization, told of success only for status "2".
 */
package com.elrelio.logic.module.login.constracts

import com.elrelio.basic.mvp.MVPView

interface AuthorView : MVPView {
    fun authSuccess()
}
