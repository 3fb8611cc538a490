/*
 * Immutable alert payload holding message text, action label and three flags, typed as
 * SubmitAlertData.
 */
package com.elrelio.logic.module.question_v2.viewmodel

data class AISubmitAlert(val content: String, val actionText: String, val aiCountDeficiency:Boolean, val isPlus:Boolean, val needLogin:Boolean): SubmitAlertData
