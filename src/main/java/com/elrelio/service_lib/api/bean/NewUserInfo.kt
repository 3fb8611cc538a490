/*
 * Describes a user's first-visit time, new-user flag and timestamp.
 */
package com.elrelio.service_lib.api.bean

data class NewUserInfo(
    val firstTime: String,
    val newUser: Boolean,
    val timeStamp: Long
)
