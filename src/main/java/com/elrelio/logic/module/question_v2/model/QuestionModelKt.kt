/*
 * Keeps a file-private visible question id that a QuestionBankActivity can reset to zero.
 */
@file:JvmName("QuestionModelKt")

package com.elrelio.logic.module.question_v2.model

import com.elrelio.logic.module.question_v2.ui.QuestionBankActivity

internal var visibleQuesId = 0


fun QuestionBankActivity.clearVisibleQuesId() {
    visibleQuesId = 0
}
