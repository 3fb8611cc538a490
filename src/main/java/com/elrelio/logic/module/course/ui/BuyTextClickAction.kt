/*
 * Handles a click on the buy text by routing to a home screen chosen from the package detail's
 * dxRole.
 */
package com.elrelio.logic.module.course.ui

import android.widget.TextView
import com.elrelio.logic.sys.router.aiClass
import com.elrelio.logic.sys.router.aiClassQues
import com.elrelio.logic.sys.router.router
import com.elrelio.logic.sys.router.studyPlan
import com.elrelio.service_lib.api.bean.PackageCourseDetail
import com.misalix.router.RouterRegex

internal class BuyTextClickAction(private val detail: PackageCourseDetail) : Function1<TextView, Unit> {
    override fun invoke(listener: TextView) {
        // A null or empty role opens the home route with tab "1".
        if (detail.dxRole.isNullOrEmpty()) {
            RouterRegex.HOME.router(
                "tab" to "1"
            )
        } else {
            // Roles are matched by prefix. For example, "aiduxue_x" goes to aiClass, "aishuati_y"
            // goes to aiClassQues, and any other non-empty role goes to studyPlan.
            when {
                detail.dxRole?.startsWith("aiduxue") == true -> RouterRegex.HOME.aiClass()
                detail.dxRole?.startsWith("aishuati") == true -> RouterRegex.HOME.aiClassQues()
                else -> RouterRegex.HOME.studyPlan()
            }
        }
    }
}
