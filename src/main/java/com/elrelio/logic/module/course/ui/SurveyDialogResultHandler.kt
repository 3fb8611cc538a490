/*
 * Handles the try-see survey dialog's answer. Confirming jumps to the mini program through the
 * activity's presenter. Declining shows the apply guide to logged-in users, otherwise launches
 * login.
 */
package com.elrelio.logic.module.course.ui

import com.elrelio.logic.module.login.launchLogin
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.dialog.TrySeeSurveyDialog

internal class SurveyDialogResultHandler(
    private val activity: CoursePackageActivity,
    private val dialog: TrySeeSurveyDialog
) : Function1<Boolean, Unit> {
    override fun invoke(isConfirm: Boolean) {
        if (isConfirm) activity.trySeeSurveyPresenter?.jumpMiniProgram()
        if (!isConfirm) {
            val isLogin: Boolean = SessionController.isLogin()
            if (isLogin) {
                activity.applyGuideDialog.show()
            }
            if (!isLogin) {
                launchLogin(activity, "问卷调查")
            }
            // Only the decline path dismisses the dialog here.
            dialog.dismiss()
        }
    }
}
