/*
 * Drives the comment list of a course package: it posts a comment, loads comments in pages, and
 * likes a comment. Each action goes through request with an API call, a success handler and an
 * error handler that toasts. Results reach CoursePackageCommentView only through viewNotify. Set
 * courseId and packageRole first, because when they are empty the calls return without sending
 * anything.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.PackageCommentReq
import com.elrelio.service_lib.client.ApiClient
import com.elneren.common.util.toastShort

/**
 * 套餐评论
 */
class CoursePackageCommentPresenter(view: CoursePackageCommentView) : BaseRCPresenter<CoursePackageCommentView>(view) {
    companion object {
        /**
         * Number of comments asked for in each page request.
         */
        const val PAGE_SIZE = 10
    }
    /**
     * Set to true after the first successful page load and never reset here.
     */
    var loaded = false
    var courseId = ""
    var packageRole = ""
    /**
     * Does nothing without packageRole. An empty comment shows an alert toast instead of sending a
     * request.
     */
    fun commentCourse(commentContent: String) {
        if (packageRole.isEmpty()) return
        if (commentContent.isEmpty()) {
            viewNotify {
                toastShort(R.string.course_comment_alert)
            }
            return
        }
        request(
            {
                ApiClient.retrofit().packageComment(PackageCommentReq(packageRole, commentContent))
            },
            {
                viewNotify {
                    commentSuccess()
                }
            },
            {
                it.toast()
            },
            loading = false
        )

    }

    /**
     * 获取课程详情页评论内容
     * @param offset Int
     */
    private fun classComment(offset: Int) {
        if (courseId.isEmpty() || packageRole.isEmpty()) return
        request(
            {
                ApiClient.retrofit().packageComments(packageRole, PAGE_SIZE, offset)
            },
            {
                loaded = true
                // Offset 0 replaces the list through provideComment. Any other offset, for example
                // 10 for the second page, appends through provideCommentMore.
                if (offset == 0) {
                    viewNotify {
                        provideComment(it.data)
                    }
                } else {
                    viewNotify {
                        provideCommentMore(it.data)
                    }
                }
            },
            {
                it.toast()
            },
            loading = false
        )
    }


    /**
     * 点赞评论
     * @param commentId Int
     * @param position Int
     */
    fun likeComment(commentId: Int, position: Int, isGoodComment: Boolean) {
        // position and isGoodComment pass through unchanged so the view can update the liked row.
        request(
            {
                ApiClient.retrofit().likeComment(commentId)
            },
            {
                viewNotify {
                    likeCommentSuccess(position, isGoodComment)
                }
            },
            {
                it.toast()
            }
        )
    }

    fun load() {
        classComment(0)
    }

    fun loadMore(offset: Int) {
        classComment(offset)
    }
}
