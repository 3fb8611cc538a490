package com.elrelio.logic.module.question_v2.viewmodel

/**
 * 评论回复
 */
data class QuesCommentReply(
    val id: Int,
    val commentId: Int,
    val content: String,
    val nickname: String,
    val imgUrl: String,
    val replyTimeShow: String,
    var likeCountShow: Int,
    var isLike: Boolean,
    var showMoreBtn: Boolean = false,
    var moreCount: Int = 0,
)
