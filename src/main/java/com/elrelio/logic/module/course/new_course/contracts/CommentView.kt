/*
 * Receives the presenter's results: a first comment page with its total and input visibility,
 * appended pages, and confirmations of posting and liking.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.ClassComment

interface CommentView : MVPView {
    fun provideTitle(title: Int)
    fun provideComment(data: ClassComment)
    fun provideCommentMore(data: ClassComment)
    fun provideShowInput(show: Boolean)
    fun commentSuccess()
    fun likeCommentSuccess(position: Int, isGoodComment: Boolean)
}
