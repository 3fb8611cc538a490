/*
 * Callbacks a comment screen uses to render MultiItemEntity items and refresh ranges or positions.
 */
package com.elrelio.logic.module.question.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.basic.mvp.MVPView

interface QuesCommentView : MVPView {
    fun refreshMoreComment(sIndex: Int, eIndex: Int)
    fun provideComment(total: Int, commentItemBean: MutableList<MultiItemEntity>)
    fun refreshItem(position: Int)
}
