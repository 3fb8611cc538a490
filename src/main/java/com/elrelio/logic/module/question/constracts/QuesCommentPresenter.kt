/*
 * Loads a question's comments page by page and flattens each comment with its first reply into one
 * adapter list. Adding, deleting and liking go through ApiClient requests, and their results reach
 * the view through viewNotify. currentPage advances after each successful load. A successful add
 * or delete resets it to 1 and reloads from the top. Expanding replies only rearranges the
 * in-memory list.
 */
package com.elrelio.logic.module.question.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.indexToHuman
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.CommentItemBean
import com.elrelio.service_lib.api.bean.CommentReply
import com.elrelio.service_lib.client.ApiClient

class QuesCommentPresenter(view: QuesCommentView) : BaseRCPresenter<QuesCommentView>(view) {
    /**
     * Set to true by any successful add, delete or like and never reset here, so it marks that
     * this question's comments changed.
     */
    var changeTag = false
        private set
    var quesId: Int? = null
    /**
     * Next page to fetch; page 1 also flags the load as a list request through isListReq.
     */
    var currentPage = 1
        private set

    /**
     * Fetches 20 items of currentPage and hands the view the total (0 when absent) and the
     * flattened entries, then advances the page so the next call loads further.
     */
    fun quesCommentList() {
        request(
            { ApiClient.retrofit().quesCommentList(quesId, 20, currentPage) },
            success = {
                viewNotify { provideComment(it.data?.total ?: 0, handleCommentMultiItemEntity(it.data?.list).toMutableList()) }
                currentPage++
            },
            error = { it.toast() },
            loading = currentPage == 1
        )
    }

    // Each comment is followed by only its first reply; the remaining replies are expanded on demand.
    internal fun handleCommentMultiItemEntity(list: List<CommentItemBean>?): List<MultiItemEntity> {
        val finalList = ArrayList<MultiItemEntity>()
        // A null list yields an empty result.
        list?.forEach { item ->
            finalList.add(item)
            if (item.replyList.isNullOrEmpty().not()) {
                val firstlyReply = item.replyList!!.first()
                firstlyReply.commentId = item.id
                // moreCount holds the full reply count, so a comment with 3 replies shows one
                // reply with the more button, while with 1 reply the button stays hidden.
                firstlyReply.moreCount = item.replyList!!.size
                firstlyReply.showMoreBtn = firstlyReply.moreCount > 1
                finalList.add(firstlyReply)
            }
        }
        return finalList
    }

    fun expandedMoreComment(data: MutableList<MultiItemEntity>, comment: CommentReply) {
        // Finds the parent among type-1 entries by the reply's commentId; if none matches, nothing
        // changes.
        val item = data
            .filter { it.itemType == 1 }
            .firstOrNull { (it as CommentItemBean).id == comment.commentId } as CommentItemBean? ?: return
        val idx = data.indexOf(item).indexToHuman()
        // The collapsed reply sits after its comment, so removing it leaves the comment's index,
        // and so idx, unchanged. It also keeps that reply from appearing twice once the whole
        // replyList is inserted.
        data.remove(comment)
        item.replyList?.forEachIndexed { index, reply ->
            reply.showMoreBtn = false
            data.add(idx + index, reply)
        }
        // The refreshed range runs from idx to idx plus the number of inserted replies.
        viewNotify { refreshMoreComment(idx, idx + (item.replyList?.size ?: 0)) }
    }

    /**
     * Reloading from page 1 on success replaces the shown list instead of appending to it.
     */
    fun addComment(text: String) {
        request(
            { ApiClient.retrofit().addQuesComment(mapOf("content" to text, "quesId" to quesId.toString())) },
            success = {
                changeTag = true
                currentPage = 1
                quesCommentList()
            },
            error = {
                it.toast()
            },
            loading = true
        )
    }

    fun deleteComment(commentId: Int?) {
        request(
            { ApiClient.retrofit().deleteQuesComment(mapOf("commentId" to commentId)) },
            success = {
                changeTag = true
                currentPage = 1
                quesCommentList()
            },
            error = {
                it.toast()
            },
            loading = true
        )
    }

    fun likeReplyComment(reply: CommentReply, position: Int) {
        // An already-liked reply returns without sending a request.
        if (reply.isLike == true) return
        request(
            { ApiClient.retrofit().likeQuesComment(mapOf("replyId" to reply.id)) },
            success = {
                changeTag = true
                reply.isLike = true
                reply.likeCountShow = reply.likeCountShow?.plus(1)
                viewNotify { refreshItem(position) }
            },
            error = {
                it.toast()
            },
            loading = true
        )
    }

    fun likeComment(data: CommentItemBean, position: Int) {
        if (data.isLike == true) return
        request(
            { ApiClient.retrofit().likeQuesComment(mapOf("commentId" to data.id)) },
            success = {
                changeTag = true
                data.isLike = true
                data.likeCount = data.likeCount?.plus(1)
                viewNotify { refreshItem(position) }
            },
            error = {
                it.toast()
            },
            loading = true
        )
    }
}
