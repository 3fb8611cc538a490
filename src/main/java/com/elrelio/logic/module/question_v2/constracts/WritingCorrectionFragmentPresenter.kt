/*
 * Holds state for a writing correction screen: the correction bean, the paragraph indices and the
 * selected index, which starts at 0.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.SubjectiveBaseCorrectionBean

class WritingCorrectionFragmentPresenter(view: WritingCorrectionFragmentView) : BaseRCPresenter<WritingCorrectionFragmentView>(view) {
    var subjectiveBaseCorrection:SubjectiveBaseCorrectionBean? = null
    var paragraphIndexList = listOf<Int>()
    var selectParagraphIndex = 0

}
