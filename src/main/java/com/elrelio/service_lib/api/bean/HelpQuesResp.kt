/*
 * Wraps the list of help questions returned as one response.
 */
package com.elrelio.service_lib.api.bean

data class HelpQuesResp(
    val questions: MutableList<HelpQues>
)
