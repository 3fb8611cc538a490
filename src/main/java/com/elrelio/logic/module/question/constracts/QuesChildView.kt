/*
 * Callbacks a child-question screen receives for its video and comment preview.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CommentItemBean
import com.elrelio.service_lib.api.bean.QuesVideo

interface QuesChildView : MVPView {
    fun provideQuesVideo(quesVideo: QuesVideo?)

    /**
     * Has an empty default body, so implementers may ignore it.
     */
    fun quesComment(
        count: Int,
        quesCommentItemBean: CommentItemBean?
    ) {}
}
