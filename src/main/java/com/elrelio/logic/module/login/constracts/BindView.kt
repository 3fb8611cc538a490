/*
 * Callbacks the binding presenter invokes after sending codes and binding.
 */
package com.elrelio.logic.module.login.constracts

import com.elrelio.basic.mvp.MVPView

interface BindView : MVPView {
    fun onCodeSend(phone: String, switchView:Boolean)
    fun bindSuccess()
}
