/*
 * Callbacks from the comment presenter: the first page, each later page, and a confirmed like at a
 * list position.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.ClassComment

interface ClassCommentView : MVPView {

    fun provideComment(data: ClassComment)
    fun provideCommentMore(data: ClassComment)
    fun likeCommentSuccess(position: Int, isGoodComment: Boolean)
}
