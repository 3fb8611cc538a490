/*
 * Holds one comment with its reply details; praise count and praise state are mutable, so they can
 * change in place.
 */
package com.elrelio.service_lib.api.bean

data class Comment (
    val id: Int,
    val avatar: String,
    val content: String,
    val createTime: String,
    val createTimeName: String,
    val nickname: String,
    val parentId: Int,
    var praiseCnt: Int,
    val replyContent: String,
    val replyPerson: String,
    val replyTime: String,
    val topicId: Int,
    val userid: Int,
    var isPraise: Boolean,
) {
    // 执行点赞动画标记
    var needPlayPraiseAnim = false
}
