/*
 * Singleton view callback that shows a short generic operation-success toast after shielding.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elneren.common.util.toastShort
import com.elrelio.logic.R

object ShieldMemberSuccessToast : (CourseLiveView) -> Unit {
    override fun invoke(view: CourseLiveView) {
        toastShort(R.string.com_operate_success)
    }
}
