/*
 * Empty view contract for the payment result screen, adding nothing to MVPView.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.basic.mvp.MVPView

interface CoursePayResultView : MVPView {
}
