/*
 * Holds a list of comments together with its current, size and total values.
 */
package com.elrelio.service_lib.api.bean

data class CommentList(
    val current: Int,
    val list: List<Comment>,
    val size: Int,
    val total: Int,
)
