/*
 * Presenter for model essay detail, inheriting all behavior from BaseRCPresenter.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter

class ModelEssayPresenter constructor(view: ModelEssayView): BaseRCPresenter<ModelEssayView>(view) {
}
