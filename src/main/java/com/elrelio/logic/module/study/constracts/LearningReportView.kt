/*
 * Callbacks a learning report screen receives: report detail, guide text, finish and refresh
 * signals, and a captured bitmap for sharing.
 */
package com.elrelio.logic.module.study.constracts

import android.graphics.Bitmap
import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.StudyReportDetail

interface LearningReportView : MVPView {
    fun provideDetail(data: StudyReportDetail)
    fun provideGuide(guide: String)
    fun provideFinish()
    fun provideRefresh()
    fun provideShareImg(captureView: Bitmap)

}
