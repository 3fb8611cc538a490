/*
 * Drives a course's comment screen: it loads comments in pages of 10, posts likes and new
 * comments, and sends each result to the view through viewNotify. Set courseId before any call,
 * because every request uses it. A load at offset 0 replaces the list, input visibility and title,
 * while a load at a later offset only appends.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elneren.common.util.toastShort
import com.elrelio.service_lib.api.bean.CommentReq
import com.elrelio.service_lib.client.ApiClient

class CommentPresenter(view: CommentView) : BaseRCPresenter<CommentView>(view) {
    var courseId = ""

    /**
     * Offset 0 counts as a fresh load; sendNotifi also broadcasts the new total on the event bus.
     */
    private fun fetchClassComment(offset: Int, sendNotifi: Boolean = false) {
        request({ ApiClient.retrofit().loadCourseComment(courseId, 10, offset) }, { resp ->
            if (offset == 0) {
                viewNotify {
                    provideComment(resp.data)
                    // The input shows only while leftCnt is above zero, so a leftCnt of 0 hides
                    // it.
                    provideShowInput(resp.data.leftCnt > 0)
                    provideTitle(resp.data.commentList.total)
                }
            } else {
                viewNotify { provideCommentMore(resp.data) }
            }
            if(sendNotifi){
                // event 110 carries the updated comment total
                postEvent(BusEvent(BusEvent.EVENT_REFRESH_COURSE_COMMENT_COUNT,resp.data.commentList.total))
            }
        }, {
            it.toast()
        }, loading = false)
    }

    fun likeComment(commentId: Int, position: Int, isGoodComment: Boolean) {
        request({ ApiClient.retrofit().likeComment(commentId) }, {
            viewNotify { likeCommentSuccess(position, isGoodComment) }
        }, {
            it.toast()
        })
    }

    fun load(sendNotifi: Boolean =false) {
        fetchClassComment(0,sendNotifi)
    }

    fun loadMore(offset: Int) {
        fetchClassComment(offset)
    }

    fun commentCourse(commentContent: String) {
        // Empty text gets a toast and is never sent, but whitespace-only text still passes this
        // check.
        if (commentContent.isEmpty()) {
            viewNotify { toastShort(R.string.course_comment_alert) }
            return
        }
        request({ ApiClient.retrofit().commentCourse(courseId, CommentReq(commentContent)) }, {
            viewNotify { commentSuccess() }
        }, {
            it.toast()
        }, loading = false)
    }

}
