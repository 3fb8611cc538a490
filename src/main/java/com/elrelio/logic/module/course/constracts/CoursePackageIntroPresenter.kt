/*
 * Presenter for the package intro screen that can cancel a held countdown timer, doing nothing
 * when none exists.
 */
package com.elrelio.logic.module.course.constracts

import android.os.CountDownTimer
import com.elrelio.logic.sys.base.BaseRCPresenter

class CoursePackageIntroPresenter(view: CoursePackageIntroView) : BaseRCPresenter<CoursePackageIntroView>(view) {
    private var timer: CountDownTimer? = null
    fun cancelCountDown() {
        timer?.cancel()
    }
}
