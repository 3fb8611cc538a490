/*
 * Shows the comment thread of one question as a paged list where the user can post, like, delete
 * and expand comments. parseParam hands the question id from the intent to the presenter. loadData
 * and every load-more request ask the presenter for the next page, and the presenter answers
 * through provideComment, refreshItem and refreshMoreComment. Comment and reply entries share one
 * adapter, and each click reaches the presenter together with its entry and adapter position. If
 * the presenter's changeTag is set when the screen closes, a refresh event is posted for the same
 * question.
 */
package com.elrelio.logic.module.question.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.clearText
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.KeyboardUtils
import com.elrelio.common.res.constant.RefreshQuesComment
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.common.ui.dialog.ImagePreviewDialog
import com.elrelio.logic.R
import com.elrelio.logic.module.question.adapter.QuesCommentAdapter
import com.elrelio.logic.module.question.constracts.QuesCommentPresenter
import com.elrelio.logic.module.question.constracts.QuesCommentView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.service_lib.api.bean.CommentItemBean
import com.elrelio.service_lib.api.bean.CommentReply

import kotlinx.android.synthetic.main.activity_ques_comment.*

import org.simple.eventbus.EventBus

class QuesCommentActivity : BaseMvpActivity<QuesCommentPresenter>(), QuesCommentView {

    companion object {

        private const val QUES_ID = "quesId"

        /**
         * Puts quesId under the extra key that parseParam and finish read back; a null context
         * starts nothing.
         */
        fun start(context: Context?, quesId: Int?) {
            context?.internalStartActivity(
                QuesCommentActivity::class.java,
                QUES_ID to quesId
            )
        }

    }

    /**
     * Created without locking on first access, which happens in initView.
     */
    private val quesCommentAdapter by lazy(LazyThreadSafetyMode.NONE) { QuesCommentAdapter() }

    override fun providePresenter(): QuesCommentPresenter =
        QuesCommentPresenter(this)


    override fun provideViewRes(): Int = R.layout.activity_ques_comment


    override fun useEventBus(): Boolean = false

    override fun parseParam() {
        // A missing extra becomes question id 0.
        presenter?.quesId = intent.getIntExtra(QUES_ID, 0)
    }


    override fun initView() {

        // 解决 adjustResize 不生效
        KeyboardUtils.fixAndroidBug5497(this)

        // 编辑内容
        et_course_comment.addTextChangedListener(object : TextWatcher {
            // The publish button stays disabled while the input is empty, so it cannot send a
            // blank comment.
            override fun afterTextChanged(s: Editable?) {
                tv_course_comment_publish.isEnabled = !s.isNullOrEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // The callback sends the current input text to the presenter; the input is cleared later,
        // only when provideComment runs.
        tv_course_comment_publish.checkLoginEV(from = "题库评价") { _ ->
            presenter?.addComment(et_course_comment.text.toString())
        }

        initRV()
    }

    override fun loadData() {
        presenter?.quesCommentList()
    }

    private fun initRV() {
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        quesCommentAdapter.apply {
            setEmptyView(
                ComEmptyView.EmptyViewBuilder(this@QuesCommentActivity)
                    .setIcon(R.drawable.ic_state_empty_comment)
                    .setMsg(R.string.ques_comment_empty)
                    .build()
            )

            setLoadMoreView(QuesCommentLoadMore())

            // The empty view stays off until the first page arrives, so it does not flash while
            // loading; provideComment switches it back on.
            isUseEmpty(false)

            // Load-more reuses quesCommentList, and the presenter's currentPage decides which page
            // comes back.
            setOnLoadMoreListener({
                presenter?.quesCommentList()
            }, recyclerView)

            setOnItemChildClickListener { _, view, position ->

                val item: MultiItemEntity = data[position]
                val itemType = item.itemType
                // 1：评价，2：回复
                if (itemType == 1) {
                    // The cast depends on type 1 entries being CommentItemBean objects; the
                    // position is passed on so the presenter can later redraw that row through
                    // refreshItem.
                    val mCommentItemBean: CommentItemBean = item as CommentItemBean
                    when (view.id) {
                        // 喜欢
                        R.id.iv_comment_like_count, R.id.tv_comment_like_count -> {
                            presenter?.likeComment(mCommentItemBean, position)
                        }
                        R.id.tv_delete -> {
                            presenter?.deleteComment(mCommentItemBean.id)
                        }
                    }
                } else if (itemType == 2) {
                    val mReply: CommentReply = item as CommentReply
                    when (view.id) {
                        R.id.btn_expanded_more_reply -> {
                            // Receives the adapter's own data list, so the presenter can change
                            // entries in place before it calls refreshMoreComment.
                            presenter?.expandedMoreComment(data, mReply)
                        }
                        R.id.iv_comment_reply -> {
                            val imgUrl = mReply.imgUrl
                            // Replies without an image URL open no preview.
                            if (!imgUrl.isNullOrEmpty()) {
                                ImagePreviewDialog(this@QuesCommentActivity)
                                    .setImageUrl(imgUrl)
                                    .defaultIndex(0)
                                    .show()
                            }
                        }
                        R.id.iv_comment_reply_like_count, R.id.tv_comment_reply_like_count -> {
                            presenter?.likeReplyComment(reply = mReply, position = position)

                        }

                        else -> {
                        }
                    }

                }
            }
        }

        recyclerView.adapter = quesCommentAdapter
    }

    override fun provideComment(total: Int, commentItemBean: MutableList<MultiItemEntity>) {
        if (presenter?.currentPage == 1) {
            //隐藏输入框
            KeyboardUtils.hideSoftInput(this@QuesCommentActivity)
            //清空输入框文本
            et_course_comment.clearText()
        }

        //更新标题总条数
        title_bar.titleTextView.text = String.format(getString(R.string.com_comment_count), total)


        // Page 1 replaces the list, and later pages are appended to it.
        if (presenter?.currentPage == 1) {
            quesCommentAdapter.setNewData(commentItemBean)
        } else {
            quesCommentAdapter.addData(commentItemBean)
        }

        // The count includes comments and replies alike. Example: with total 25, counts of 10 and
        // 20 keep load-more going and 25 ends it; loadMoreEnd(false) keeps the end footer visible.
        if (quesCommentAdapter.data.size >= total) {
            quesCommentAdapter.loadMoreEnd(false)
        } else {
            quesCommentAdapter.loadMoreComplete()
        }

        quesCommentAdapter.isUseEmpty(true)
    }

    override fun refreshItem(position: Int) {
        quesCommentAdapter.notifyItemChanged(position)
    }

    override fun refreshMoreComment(sIndex: Int, size: Int) {
        quesCommentAdapter.notifyItemRangeChanged(sIndex, size)
    }

    override fun finish() {
        // 评价列表发生变化时发送刷新通知
        if (presenter?.changeTag == true) {
            // Uses the same id extra, so a missing extra posts 0; running before super.finish
            // means the event goes out whenever the screen closes through finish.
            EventBus.getDefault().post(RefreshQuesComment(intent.getIntExtra(QUES_ID, 0)))
        }
        super.finish()
    }

}
