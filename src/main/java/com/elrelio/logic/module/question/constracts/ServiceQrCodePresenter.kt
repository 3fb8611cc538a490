/*
 * Loads the service QR codes from the API while a loading dialog is shown. It then hands the
 * returned list to the view's provideQrCodes.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class ServiceQrCodePresenter(view: ServiceQrCodeView) : BaseRCPresenter<ServiceQrCodeView>(view) {

    fun loadQrCode() {
        request(
                call = { ApiClient.retrofit().serviceQrCode() },
                success = { viewNotify { provideQrCodes(it.data.toMutableList()) } },
                loading = true
        )
    }
}
