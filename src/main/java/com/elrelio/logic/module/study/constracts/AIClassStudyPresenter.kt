/*
 * Presenter typed to AIClassStudyView that adds nothing to BaseRCPresenter.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter

class AIClassStudyPresenter(view: AIClassStudyView) : BaseRCPresenter<AIClassStudyView>(view) {

}
