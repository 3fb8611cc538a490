/*
 * Defines the file-private key string "subject" for use in this file.
 */
package com.elrelio.logic.module.gk.ui

private const val SUBJECT_PARAM = "subject"
