/*
 * Callback run on the main thread after each attempt to download the schedule image.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.basic.mvp.MVPView

interface StudyWeekScheduleView : MVPView {

    fun weekScheduleTable()

}
