/*
 * Holds one question entry of a task, with its scores and integer status codes.
 */
package com.elrelio.service_lib.api.bean

data class TopicQuesInfo(
    val id: Long,
    val quesId: Int,
    val quesTitle: String,
    val quesType: Int,
    val score: Int,
    val scoreName: String,
    val submitStatus: Int,
    val pgTaskId:Int,
    val pgStatus:Int,
    val userScore:Int,
    val submitType:Int
) {
    val isSubmit: Boolean get() {
        // Only submitStatus 1 counts as submitted; any other value gives false.
        return submitStatus == 1
    }

}
