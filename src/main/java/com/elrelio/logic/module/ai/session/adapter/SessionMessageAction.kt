/*
 * Lists the user actions that a session message row can report. They form a sealed hierarchy, so a
 * `when` over them can cover every case. Most actions are stateless objects. SendShortcut,
 * PlayVideo and EditSchoolInfoForm carry the data their handler needs.
 */
package com.elrelio.logic.module.ai.session.adapter

import android.view.View

import com.elrelio.service_lib.api.bean.SchoolFormItem

sealed class SessionMessageAction {
    object AnswerQues : SessionMessageAction()
    object Like : SessionMessageAction()
    object Tread : SessionMessageAction()
    object ConfirmQues : SessionMessageAction()
    object ReMatchSchool : SessionMessageAction()
    data class SendShortcut(val shortcutType: Int, val shortcutTitle: String) :
        SessionMessageAction()

    object SetTargetSchool : SessionMessageAction()

    object AddTeacher : SessionMessageAction()

    object AgainSelectSchool : SessionMessageAction()

    object OpenTargetSchool : SessionMessageAction()
    object GeneratePlan : SessionMessageAction()
    object OpenPlanResult : SessionMessageAction()

    object ClickImage : SessionMessageAction()

    object VideoTagChanged : SessionMessageAction()

    /**
     * Keeps the clicked view itself, because several different view ids map to this one action and
     * the handler may need to know which view was tapped.
     */
    data class PlayVideo(val clickedView: View) : SessionMessageAction()

    data class EditSchoolInfoForm(val item: SchoolFormItem) : SessionMessageAction()
    object ExpandChanged : SessionMessageAction()
    object BusinessDispense : SessionMessageAction()
}
