/*
 * Loads a course's comments in pages of ten and sends likes for single comments, passing each
 * result to the attached view through viewNotify. courseId must be set before load or loadMore is
 * called. With an empty id, no request is sent and the view gets no callback. Failures are shown
 * as a toast.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class ClassCommentPresenter(view: ClassCommentView) : BaseRCPresenter<ClassCommentView>(view) {

    companion object {
        const val PAGE_SIZE = 10
    }
    var courseId = ""
    private fun classComment(offset: Int) {
        if (courseId.isEmpty()) {
            return
        }
        request(
                call = {
                    ApiClient.retrofit()
                            .loadCourseComment(courseId, PAGE_SIZE, offset)
                },
                success = {
                    if (offset == 0) {
                        // Offset 0 means the first page, so the view gets provideComment. Any
                        // other offset, such as 10 for the second page, goes to provideCommentMore
                        // instead.
                        viewNotify { provideComment(it.data) }
                    } else {
                        viewNotify { provideCommentMore(it.data) }
                    }
                },
                error = {
                    it.toast()
                },
                loading = false
        )
    }

    fun likeComment(commentId: Int, position: Int, isGoodComment: Boolean) {
        request(
                call = { ApiClient.retrofit().likeComment(commentId) },
                success = {
                    viewNotify {
                        likeCommentSuccess(position, isGoodComment)
                    }
                },
                error = { it.toast() }
        )
    }

    fun load() {
        classComment(0)
    }

    fun loadMore(offset: Int) {
        classComment(offset)
    }

}
