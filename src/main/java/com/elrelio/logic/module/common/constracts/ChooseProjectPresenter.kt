/*
 * Holds the project the user picks and, when entryApp runs, sends that project's majorFlag to the
 * server. On success it stores the project locally and sends the view to splash. If no user
 * profile is stored, it first runs a guest authorization and moves on only after login succeeds.
 * saveProject must be called before entryApp, or entryApp does nothing.
 */
package com.elrelio.logic.module.common.constracts

import com.elrelio.logic.module.login.LoginViewModel
import com.elrelio.logic.module.login.OnLoginCallBack
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.Project
import com.elrelio.service_lib.client.ApiClient

class ChooseProjectPresenter(view: ChooseProjectView) : BaseRCPresenter<ChooseProjectView>(view) {

    /**
     * Stays null until saveProject is called; while null, entryApp is a no-op.
     */
    private var curProject: Project? = null

    private fun refreshMajorFlag(project: Project, block: () -> Unit) {
        // The project is saved and block runs only in the success handler, so a failed request
        // stores nothing and never reaches splash.
        request({ ApiClient.retrofit().refreshMajorFlagCur(hashMapOf(Pair("majorFlag", project.majorFlag))) }, {
            ProjectController.saveProject(project)
            block()
        }, loading = false)
    }

    fun saveProject(project: Project) {
        curProject = project
    }

    fun entryApp() {
        curProject?.let { project ->
            refreshMajorFlag(project) {
                // A null profile means no stored user, so a guest author is built and authorized,
                // and the jump waits for onLoginSuccess.
                if (UserController.loadUserProfileNullable() == null) {
                    LoginViewModel()
                            .get(object : OnLoginCallBack {
                                override fun onLoginSuccess(loginWay: Int) {
                                    viewNotify { jumpSplash() }
                                }
                            })
                            .buildNewGuestAuthor()
                            .auth()
                } else {
                    viewNotify { jumpSplash() }
                }
            }
        }
    }
}
