/*
 * Presenter for the learning report video screen; it adds nothing to its base.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter

class LearningReportVideoPresenter(view: LearningReportVideoView) : BaseRCPresenter<LearningReportVideoView>(view) {

}
