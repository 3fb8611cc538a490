/*
 * Closes the purchase screen for a related item unless the item's type is 1: type 2 maps to 1 and
 * finishes, while type 1 maps to 0 and does nothing.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.service_lib.api.bean.RelaSkuItem

internal class RelateCourseAction(
    private val item: RelaSkuItem,
    private val activity: android.app.Activity
) : () -> Unit {

    override fun invoke() {
        if ((if (item.type == 1) 0 else 1) == 1) {
            activity.finish()
        }
    }
}
