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
                apiInvoke = { ApiClient.retrofit().serviceQrCode() },
                onSuccess = { viewNotify { provideQrCodes(it.data) } },
                showLoadingDialog = true
        )
    }
}
