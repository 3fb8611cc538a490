/*
 * View callbacks for OCR success or failure, with the recognized text and photo URL, and for
 * question search results or failure.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.AISearchQuesResultBean

interface AIQAOCRView : MVPView {

    fun ocrFailed()
    fun ocrSuccess(ocrResult:String, photoUrl:String)
    fun searchQuesResult(data:AISearchQuesResultBean)
    fun searchQuesResultFailure()
}
