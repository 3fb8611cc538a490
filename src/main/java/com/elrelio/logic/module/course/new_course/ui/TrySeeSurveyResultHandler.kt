/*
 * Acts on the try-see survey dialog's result: true opens the mini program through the survey
 * presenter, while false routes by login state and then closes the dialog.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.logic.module.login.launchLogin
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.dialog.TrySeeSurveyDialog

internal class TrySeeSurveyResultHandler(
    private val activity: CoursePurchaseActivity,
    private val dialog: TrySeeSurveyDialog
) : (Boolean) -> Unit {

    override fun invoke(flag: Boolean) {
        if (flag) {
            activity.trySeeSurveyPresenter?.jumpMiniProgram()
        }
        if (!flag) {
            val login = SessionController.isLogin()
            // Logged-in users get the apply guide dialog; everyone else is sent to login with a
            // fixed source label.
            if (login) {
                activity.applyGuideDialog.show()
            }
            if (!login) {
                launchLogin(activity, "问卷调查")
            }
            dialog.dismiss()
        }
    }
}
