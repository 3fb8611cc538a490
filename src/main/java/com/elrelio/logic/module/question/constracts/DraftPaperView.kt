/*
 * View contract for DraftPaperPresenter that declares nothing beyond MVPView.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.basic.mvp.MVPView

interface DraftPaperView : MVPView {
}
