package com.elrelio.logic.module.question_v2.viewmodel

/**
 * 评论模型
 */
data class QuesComment(
    val count: Int,
    val avatar: String?,
    val commentStatus: Int?,
    val commentTime: String?,
    val content: String?,
    var isLike: Boolean?,
    val itself: Boolean?,
    var likeCount: Int?,
    val nickname: String?,
    val replyList: List<QuesCommentReply>?,
)
