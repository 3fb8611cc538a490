/*
 * Private top-level keys for a question, its detail and an index.
 */
package com.elrelio.logic.module.question.ui.paper

private const val QUES = "ques"
private const val QUES_DETAIL = "quesDetail"
private const val QUES_INDEX = "ques_index"
