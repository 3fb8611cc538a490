/*
 * View callbacks for the photo-search crop screen: failure dialog, crop view, opening OCR by path,
 * OCR positions.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.base.BaseMVPView
import com.elrelio.service_lib.api.bean.OCRConvertPositionBean

interface AIQAPhotoSearchCropView : BaseMVPView {
    fun showFailedDialog()
    fun showCropView()
    fun toOcrPage(path: String)
    fun ocrConvertPosition(ocrConvertPositionBean: OCRConvertPositionBean)
}
