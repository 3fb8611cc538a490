/*
 * Closes the course package activity unless the related SKU item's type is 2, in which case the
 * activity stays open.
 */
package com.elrelio.logic.module.course.ui

import com.elrelio.service_lib.api.bean.RelaSkuItem

internal class FinishIfNotTypeTwoAction(
    private val item: RelaSkuItem,
    private val activity: CoursePackageActivity
) : Function0<Unit> {
    override fun invoke() {
        if (item.type != 2) {
            activity.finish()
        }
    }
}
