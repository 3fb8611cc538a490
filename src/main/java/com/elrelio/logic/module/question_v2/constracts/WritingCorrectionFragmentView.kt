/*
 * View contract for the writing correction fragment. It adds nothing to MVPView.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.basic.mvp.MVPView

interface WritingCorrectionFragmentView : MVPView {

}
