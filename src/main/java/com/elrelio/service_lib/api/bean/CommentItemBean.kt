/*
 * Holds a comment record with all fields nullable, plus mutable like state and replies, and serves
 * as an item in a multi-type list.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class CommentItemBean(
    val avatar: String?,
    val beginTime: Long?,
    val commentStatus: Int?,
    val commentTime: String?,
    val content: String?,
    val createTime: Any?,
    val creater: String?,
    val id: Int?,
    var isLike: Boolean?,
    val itself: Boolean?,
    var likeCount: Int?,
    val nickname: String?,
    val quesId: Int?,
    val remark: String?,
    val updateTime: Any?,
    val updater: String?,
    val userid: Int?,
    val version: Int?,
    var replyList: MutableList<CommentReply>?,
) : MultiItemEntity {
    /**
     * Always returns 1, so the adapter puts every instance under the view type registered for 1.
     */
    override fun getItemType(): Int {
        return 1
    }
}
