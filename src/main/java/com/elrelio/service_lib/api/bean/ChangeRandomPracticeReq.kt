/*
 * Request body with a paper id and subject for changing random practice.
 */
package com.elrelio.service_lib.api.bean

data class ChangeRandomPracticeReq(
    val paperId: Int,
    val subject: Int
)
