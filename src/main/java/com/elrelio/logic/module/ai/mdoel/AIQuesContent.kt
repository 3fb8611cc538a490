/*
 * Carries an exercise's content, title, study degree and route URL as AIContent.
 */
package com.elrelio.logic.module.ai.mdoel

data class AIQuesContent(
    val exerciseContent: String,
    val exerciseTitle: String,
    val studyDegree: String,
    val routerUrl: String,
) : AIContent
