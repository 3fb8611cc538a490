/*
 * Receives the last study record, which may be null, page index switches, a pending task count,
 * and two role flags that decide the AI class tabs.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.StudyLastRecordBean

interface StudyView : MVPView {

    fun studyLastRecord(studyLastRecordBean: StudyLastRecordBean?)
    fun withoutPageIndex(index: Int, showData: String? = null)
    fun showTaskReminderDialog(taskRemainNum: Int)
    fun closeStudyLeanTip()
    fun addAIClassTab(hasAIDXRole: Boolean, hasAISTRole: Boolean)
}
