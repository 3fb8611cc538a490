/*
 * Immutable value whose three fields are all non-null, so every one must be supplied.
 */
package com.elrelio.service_lib.api.bean

data class ClassComment(
    val leftCnt: Int,
    val commentList: CommentList,
    val goodCommentList: List<Comment>
)
