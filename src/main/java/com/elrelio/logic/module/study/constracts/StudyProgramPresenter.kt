/*
 * Loads the program settings into programBean, where the view can read and change them.
 * saveProgram sends that same object back and, on a true result, posts bus event 128 and finishes
 * the activity.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.ProgramBean
import com.elrelio.service_lib.client.ApiClient

class StudyProgramPresenter(view: StudyProgramView) : BaseRCPresenter<StudyProgramView>(view) {
    /**
     * saveProgram sends whatever this holds, which is null until a load succeeds or when the
     * response had no data.
     */
    var programBean: ProgramBean? = null
        private set
    fun programList() {
        request({ ApiClient.retrofit().programList() },
            {
                programBean = it.data
                // The field is overwritten either way, but the view is only told to redraw when
                // data is non-null.
                if (it.data != null) {
                    viewNotify { programList() }
                }
            }, loading = true)
    }

    fun saveProgram() {
        request({ ApiClient.retrofit().saveProgram(programBean) }, {
            if (it.data == true) {
                postEvent(BusEvent(BusEvent.EVENT_CHANGE_STUDY_PROGRAM))
                mvpActivity?.finish()
            }
        }, loading = true)
    }
}
