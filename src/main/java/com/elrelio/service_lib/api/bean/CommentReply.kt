/*
 * Holds one reply under a comment as a list item, with display-ready time and like count, and a
 * like state that can be changed in place.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class CommentReply(
    val id: Int?,
    var commentId: Int?, //评论id
    var content: String?,
    val nickname: String?,
    val imgUrl: String?,
    val replyTimeShow: String?, //评论时间
    var likeCountShow: Int?,// 点赞数
    var isLike: Boolean?,
    var showMoreBtn: Boolean = false,
    var moreCount: Int =0 //剩余条数
) : MultiItemEntity {
    /**
     * Always 2, so every reply uses the same view type in a multi-item list adapter.
     */
    override fun getItemType(): Int
        = 2
}
