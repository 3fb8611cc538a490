/*
 * Fetches the store type list and passes its data to the view; a failure is shown as a toast by
 * the error itself.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class PrintTypePresenter(view: PrintTypeView) : BaseRCPresenter<PrintTypeView>(view) {
    fun storeTypeList() {
        request({
            ApiClient.retrofit().storeTypeList()
        }, {
            viewNotify { provideStoreType(it.data) }
        }, {
            it.toast()
        })
    }
}
