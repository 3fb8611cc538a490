/*
 * Holds a paged list of comment items and two comment-kind codes.
 */
package com.elrelio.service_lib.api.bean

data class QuestionCommentBean(
    val current: Int?,
    val list: List<CommentItemBean>?,
    val size: Int?,
    val total: Int?
)

//自己的评论
const val COMMENT_ONESELF = 1

//回复
const val COMMENT_REPLY = 2
