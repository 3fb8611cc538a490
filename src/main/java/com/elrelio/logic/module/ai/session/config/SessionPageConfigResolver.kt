/*
 * Builds a fixed page configuration for each session mode using an exhaustive when. A new
 * SessionMode value will not compile until a branch is added here. Each call returns a new config
 * instance, and the mode passed in is copied into it unchanged.
 */
package com.elrelio.logic.module.ai.session.config

import com.elrelio.logic.R

object SessionPageConfigResolver {

    fun resolve(mode: SessionMode): SessionPageConfig {
        return when (mode) {
            // Free chat is the only mode with the back icon on the left and the history icon on
            // the right; the other three modes use the close icon on the left.
            SessionMode.FREE_CHAT -> SessionPageConfig(
                mode = mode,
                title = "AI智学",
                showFreeChatEntrancesWhenActive = false,
                leftImageRes = R.drawable.ic_title_bar_back_1,
                rightImageRes = R.drawable.ic_ai_qa_history,
            )

            SessionMode.SELECT_SCHOOL -> SessionPageConfig(
                mode = mode,
                title = "AI择校专家",
                showFreeChatEntrancesWhenActive = false,
                leftImageRes = R.drawable.icon_ai_session_close,
                rightImageRes = R.drawable.icon_ai_new_school_session,
            )

            // showFreeChatEntrancesWhenActive is false in all four branches, so it never varies by
            // mode.
            SessionMode.AI_QA -> SessionPageConfig(
                mode = mode,
                title = "AI答疑",
                showFreeChatEntrancesWhenActive = false,
                leftImageRes = R.drawable.icon_ai_session_close,
                rightImageRes = R.drawable.icon_ai_new_qa_session,
            )

            // SET_SCHOOL reuses the SELECT_SCHOOL images and differs from it only in title.
            SessionMode.SET_SCHOOL -> SessionPageConfig(
                mode = mode,
                title = "目标院校与目标分",
                showFreeChatEntrancesWhenActive = false,
                leftImageRes = R.drawable.icon_ai_session_close,
                rightImageRes = R.drawable.icon_ai_new_school_session,
            )
        }
    }
}
