/*
 * Main-thread callbacks from GKStudyPresenter; a null record means no tip is shown.
 */
package com.elrelio.logic.module.gk.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.StudyLastRecordBean

interface GKStudyView: MVPView {

    fun studyLastRecord(studyLastRecordBean: StudyLastRecordBean?)

    fun closeStudyLeanTip()
}
