/*
 * Presenter for subjective answer input, with nothing added beyond BaseRCPresenter.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter

class SubjectiveAnswerInputPresenter(view: SubjectiveAnswerInputView) : BaseRCPresenter<SubjectiveAnswerInputView>(view) {


}
