/*
 * Receives the recognised text and the local image path.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.base.BaseMVPView

interface PhotoSearchCropView : BaseMVPView {
    fun ocrSuccess(ocrResult: String, path: String)
}
