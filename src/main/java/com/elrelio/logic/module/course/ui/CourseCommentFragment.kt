/*
 * Shows a course's comments as two lists: good comments inside a header view, with a paged list of
 * newest comments below it. The course id comes in through the fragment arguments and is handed to
 * the presenter in initView, before loadData asks for the first page. The presenter answers
 * through provideComment for the first page, provideCommentMore for later pages and
 * likeCommentSuccess after a like, and each of these updates the adapters in place. A host can set
 * courseCommentEventListener to receive the leftCnt of each first-page result.
 */
package com.elrelio.logic.module.course.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.elneren.common.ext.getScreenRotation
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.toastShort
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.CourseCommentAdapter
import com.elrelio.logic.module.course.constracts.ClassCommentPresenter
import com.elrelio.logic.module.course.constracts.ClassCommentView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.widget.ScrollableContainer
import com.elrelio.service_lib.api.bean.ClassComment
import kotlinx.android.synthetic.main.fragment_course_comment.*
import kotlinx.android.synthetic.main.layout_course_comment_header.view.*
import kotlin.jvm.JvmStatic

private const val COURSE_ID = "courseId"

class CourseCommentFragment : BaseMvpFragment<ClassCommentPresenter>(), ScrollableContainer,
    ClassCommentView {

    private var commentAdapter: CourseCommentAdapter? = null

    private var goodCommentAdapter: CourseCommentAdapter? = null

    override fun providePresenter(): ClassCommentPresenter = ClassCommentPresenter(this)

    override fun provideViewRes(): Int = R.layout.fragment_course_comment

    override fun useEventBus(): Boolean = false

    override fun initView() {
        parseParams()
        initRV()
    }

    override fun loadData() {
        presenter?.load()
    }

    /**
     * The lookup goes through requireView, so it needs the fragment's view to exist.
     */
    override fun getScrollableView(): View = requireView().findViewById(R.id.rv_comment)

    /**
     * Hides the soft keyboard whenever the device turns away from its natural rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        activity?.run {
            if (getScreenRotation() != Surface.ROTATION_0) {
                KeyboardUtils.hideSoftInput(this)
            }
        }
    }

    /**
     * Runs from initView; a missing argument gives the presenter an empty course id.
     */
    private fun parseParams() {
        arguments?.run {
            presenter?.courseId = getString(COURSE_ID).orEmpty()
        }
    }

    /**
     * Replaces both lists with the first page. The good-comment total is just its list size,
     * because that list is never extended by paging.
     */
    override fun provideComment(data: ClassComment) {
        courseCommentEventListener?.onCommentLeftCntGet(data.leftCnt)
        commentAdapter?.setNewData(data.commentList.list)
        goodCommentAdapter?.setNewData(data.goodCommentList)
        commentAdapter?.commentTotal = data.commentList.total
        goodCommentAdapter?.commentTotal = data.goodCommentList.size
        // The number of loaded comments is compared with the server total to choose between keeping
        // load-more open and ending it.
        if (commentAdapter?.data!!.size < data.commentList.total) {
            commentAdapter?.loadMoreComplete()
        } else {
            commentAdapter?.loadMoreEnd(true)
        }
    }

    /**
     * Appends a later page; the same loaded-count check as in provideComment decides whether paging
     * goes on.
     */
    override fun provideCommentMore(data: ClassComment) {
        commentAdapter?.addData(data.commentList.list)
        if (commentAdapter?.data!!.size < data.commentList.total) {
            commentAdapter?.loadMoreComplete()
        } else {
            commentAdapter?.loadMoreEnd(true)
        }
    }

    /**
     * The liked comment is updated locally rather than reloaded: the praise count goes up by one,
     * and isPraise and isNeedPlayPraiseAnim are set so the row plays its animation.
     */
    override fun likeCommentSuccess(position: Int, isGoodComment: Boolean) {
        toastShort(R.string.course_like_success)
        if (isGoodComment) {
            val goodData = goodCommentAdapter?.data
            goodData?.run {
                goodData[position].run {
                    praiseCnt += 1
                }
                goodData[position].isPraise = true
                goodData[position].needPlayPraiseAnim = true
                // The good-comment adapter has no header of its own, so the data position is also
                // the adapter position.
                goodCommentAdapter?.notifyItemChanged(position)
            }
        } else {
            val commentData = commentAdapter?.data
            commentData?.run {
                commentData[position].run {
                    praiseCnt += 1
                }
                commentData[position].isPraise = true
                commentData[position].needPlayPraiseAnim = true
                commentAdapter?.notifyItemChanged(position + 1) //多一个头
            }
        }
    }

    /**
     * Reloads the first page, which replaces both lists through provideComment.
     */
    fun refreshComment() {
        presenter?.load()
    }

    private fun initRV() {
        rv_comment.layoutManager = LinearLayoutManager(activity, LinearLayout.VERTICAL, false)
        commentAdapter = CourseCommentAdapter(null)
        commentAdapter?.sectionTitle = getString(R.string.course_new_comment)
        rv_comment.adapter = commentAdapter

        commentAdapter?.setEmptyView(
            ComEmptyView.EmptyViewBuilder(requireContext())
                .setAlignParentTop(R.dimen.dp_30)
                .setIcon(R.drawable.empty_comment)
                .setMsg(R.string.tip_course_comment_empty)
                .build()
        )

        // The good-comment list lives inside a header of the main adapter, so both sections scroll
        // together in rv_comment.
        val headerView = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_course_comment_header, null)
        commentAdapter?.addHeaderView(headerView)
        headerView.rv_comment_header.layoutManager = LinearLayoutManager(activity, LinearLayout.VERTICAL, false)
        goodCommentAdapter = CourseCommentAdapter(null)
        goodCommentAdapter?.sectionTitle = getString(R.string.course_good_comment)
        headerView.rv_comment_header.adapter = goodCommentAdapter

        // Pages are requested only in the natural rotation, and the offset is the number of
        // comments already loaded.
        commentAdapter?.setOnLoadMoreListener({
            if (activity?.getScreenRotation() == Surface.ROTATION_0) {
                presenter?.loadMore(commentAdapter?.data!!.size)
            } else {
                commentAdapter?.loadMoreFail()
            }
        }, rv_comment)

        // A like request is sent only for a comment that is not yet praised, so repeated taps do
        // not like it twice; the position comes back in likeCommentSuccess.
        commentAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_comment_like_anim) {
                if (!commentAdapter?.data!![position].isPraise) {
                    presenter?.likeComment(commentAdapter?.getItem(position)?.id!!, position, false)
                }
            }
        }
        goodCommentAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_comment_like_anim) {
                if (!goodCommentAdapter?.data!![position].isPraise) {
                    presenter?.likeComment(goodCommentAdapter?.getItem(position)?.id!!, position, true)
                }
            }
        }
    }

    /**
     * The host receives leftCnt from every first-page load.
     */
    interface CourseCommentEventListener {
        fun onCommentLeftCntGet(leftCnt: Int)
    }

    var courseCommentEventListener: CourseCommentEventListener? = null

    /**
     * The course id is stored in the arguments so that parseParams can read it during initView.
     */
    companion object {
        @JvmStatic
        fun newInstance(courseId: String) =
            CourseCommentFragment().apply {
                arguments = Bundle().apply {
                    putString(COURSE_ID, courseId)
                }
            }
    }
}
