/*
 * One participant's identity, role and stream and mute state, with a sort rank.
 */
package com.elrelio.logic.module.roomkit.common

data class ICRUserInfo(
    val userId: String,
    val userName: String,
    val avatarUrl: String,
    val userRole: Int,
    var isMessageDisabled: Boolean,
    var hasAudioStream: Boolean,
    var hasVideoStream: Boolean,
    var hasScreenStream: Boolean,
    var isTeacher: Boolean,
    var oneself: Boolean
) {
    /**
     * Lower sorts first, and oneself wins, so a self-teacher gets 1.
     */
    fun sortFlag(): Int {
        return when {
            oneself -> 1
            isTeacher -> 2
            else -> 999
        }
    }
}
