/*
 * This is the single callback that receives the loaded service QR code list.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.ServiceQrCode

interface ServiceQrCodeView : MVPView {
    fun provideQrCodes(qrCodes: MutableList<ServiceQrCode>)
}
