/*
 * Defines an empty sealed marker interface for submit alert data.
 */
package com.elrelio.logic.module.question_v2.viewmodel

sealed interface SubmitAlertData
