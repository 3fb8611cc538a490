/*
 * These are the callbacks for scanning an answer sheet. They deliver the sectioned question list,
 * OCR text per photo with a status and a failure hint, the submitted paper, the AI usage count
 * with a route, and an incomplete-sheet alert.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.common.res.constant.SubjectivityPhotoPath
import com.elrelio.service_lib.api.bean.PaperDetail

interface ScanAnswerSheetView : MVPView {

    fun provideQuesList(quesList: ArrayList<AnswerSheetSection>)

    fun ocrSuccess(event: SubjectivityPhotoPath, ocrText: List<String>, ocrStatus: Int, ocrErrorDesc: String = "识别失败，建议重新完善一下再来")

    fun submitSuccess(data: PaperDetail)

    fun aiCount(count: Int, routerUrl: String, desc: String?)

    fun alertNotComplete()
}
