/*
 * Presenter for the learning report question screen; it adds nothing to its base.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter

class LearningReportQuesPresenter (view: LearningReportQuesView) : BaseRCPresenter<LearningReportQuesView>(view) {

}
