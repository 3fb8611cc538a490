/*
 * Contract for the learning report video screen, adding no methods to MVPView.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.basic.mvp.MVPView

interface LearningReportVideoView : MVPView {

}
