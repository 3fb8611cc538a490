/*
 * Presenter bound to a PolicyView that carries one mutable URL, empty until set.
 */
package com.elrelio.logic.module.login.constracts

import com.elrelio.logic.sys.base.BaseMVPPresenter

class PolicyPresenter constructor(view: PolicyView) : BaseMVPPresenter<PolicyView>(view) {
    var url: String = ""
}
