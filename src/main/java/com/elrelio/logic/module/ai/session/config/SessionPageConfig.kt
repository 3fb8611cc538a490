/*
 * Immutable per-mode page settings: title, entrance flag, and left and right image resource ids.
 */
package com.elrelio.logic.module.ai.session.config

data class SessionPageConfig(
    val mode: SessionMode,
    val title: String,
    val showFreeChatEntrancesWhenActive: Boolean,
    val leftImageRes: Int,
    val rightImageRes: Int
)
