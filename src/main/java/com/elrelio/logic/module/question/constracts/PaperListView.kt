/*
 * Callbacks PaperListPresenter uses to deliver paper sections and one paper's progress; either may
 * receive null.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.PaperRecord
import com.elrelio.service_lib.api.bean.PaperSection

interface PaperListView : MVPView {
    fun providePaperList(data: List<PaperSection>?)
    fun providePaperRecord(paperId: Int, data: PaperRecord?)
}
