/*
 * Holds one question search hit; quesType defaults to 0 when omitted.
 */
package com.elrelio.service_lib.api.bean

data class SearchQues(
    val  content: String,
    val  paperName: String,
    val  quesId: Int,
    val  subject: Int,
    val  subjectName: String,
    val  tipMessage: String,
    val  splitQues: Boolean?,
    val quesType: Int=0
)
