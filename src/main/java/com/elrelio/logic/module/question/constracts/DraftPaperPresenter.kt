/*
 * Presenter bound to DraftPaperView that adds no behaviour beyond BaseRCPresenter.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter

class DraftPaperPresenter(view: DraftPaperView) : BaseRCPresenter<DraftPaperView>(view) {
}
