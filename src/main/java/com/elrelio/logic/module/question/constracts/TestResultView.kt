/*
 * Callbacks TestResultPresenter uses to deliver a loaded paper, or an error, to a screen.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.base.BaseMVPView
import com.elrelio.service_lib.api.bean.PaperDetail

interface TestResultView : BaseMVPView {

  fun providePaperDetail(paperDetail: PaperDetail)

  fun provideError()
}
