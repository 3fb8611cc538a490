/*
 * Defines a file-private constant key for the subject parameter.
 */
package com.elrelio.logic.module.question.ui

private const val SUBJECT_PARAM = "subject"
