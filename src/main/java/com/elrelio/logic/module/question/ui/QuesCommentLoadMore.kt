/*
 * Load-more row of the question comment list: loading, failed (tap to retry) and "no more
 * comments" states, each a text in layout_ques_comment_load_more.
 */
package com.elrelio.logic.module.question.ui

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.elrelio.logic.R

class QuesCommentLoadMore : LoadMoreView() {
    override fun getLayoutId(): Int = R.layout.layout_ques_comment_load_more

    override fun getLoadingViewId(): Int = R.id.tv_comment_loading

    override fun getLoadFailViewId(): Int = R.id.tv_comment_load_fail

    override fun getLoadEndViewId(): Int = R.id.tv_comment_load_end
}
