/*
 * Lists the callbacks the comment presenter uses to deliver first pages, further pages, like
 * results and posting success.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.ClassComment

interface CoursePackageCommentView : MVPView {
    fun provideCommentMore(data: ClassComment)
    fun provideComment(data: ClassComment)
    fun likeCommentSuccess(position: Int, isGoodComment: Boolean)
    fun commentSuccess()
}
