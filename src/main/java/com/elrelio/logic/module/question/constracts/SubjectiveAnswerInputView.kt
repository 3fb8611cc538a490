/*
 * View contract for subjective answer input, with no callbacks beyond MVPView.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.basic.mvp.MVPView

interface SubjectiveAnswerInputView : MVPView {
}
