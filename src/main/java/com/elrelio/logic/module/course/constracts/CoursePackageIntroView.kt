/*
 * Empty view contract for the package intro screen, adding nothing to MVPView.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.basic.mvp.MVPView

interface CoursePackageIntroView : MVPView {
}
