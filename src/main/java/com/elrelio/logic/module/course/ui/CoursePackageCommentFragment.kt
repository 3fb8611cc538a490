/*
 * Shows a course package's comments in two lists: a main list that pages in more comments, and a
 * list of good comments placed inside the main list's header. The fragment sends its course
 * arguments to the presenter, asks the presenter to load when it becomes visible, and receives
 * results through the CoursePackageCommentView callbacks. Successful likes update the local item
 * in place rather than reloading. The host hears about comment events, including the leftCnt
 * value, through CourseCommentEventListener.
 */
package com.elrelio.logic.module.course.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.elneren.common.ext.getScreenRotation
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.toastShort
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.CourseCommentAdapter
import com.elrelio.logic.module.course.constracts.CoursePackageCommentPresenter
import com.elrelio.logic.module.course.constracts.CoursePackageCommentView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.widget.ScrollableContainer
import com.elrelio.service_lib.api.bean.ClassComment
import kotlinx.android.synthetic.main.fragment_course_package_comment.*

class CoursePackageCommentFragment : BaseMvpFragment<CoursePackageCommentPresenter>(), ScrollableContainer,
    CoursePackageCommentView {

    // Adapter for the main, paged comment list. It has the header view that holds the good-comment
    // list, so its item positions are offset by one.
    private var commentAdapter: CourseCommentAdapter? = null

    // Adapter for the nested good-comment list inside that header. No header is added to it, so
    // adapter positions map straight to data indexes.
    private var goodCommentAdapter: CourseCommentAdapter? = null

    // Set by the host to receive comment-submitted and leftCnt callbacks. If it is null, those
    // calls are skipped.
    var courseCommentEventListener: CourseCommentEventListener? = null

    companion object {
        @JvmStatic fun newInstance(courseId: String, packageRole: String): CoursePackageCommentFragment {
            val fragment = CoursePackageCommentFragment()
            val bundle = Bundle()
            bundle.putString(COURSE_ID, courseId)
            bundle.putString(PACKAGE_ROLE, packageRole)
            fragment.arguments = bundle
            return fragment
        }

        private const val COURSE_ID = "courseId"
        private const val PACKAGE_ROLE = "packageRole"
    }

    override fun providePresenter(): CoursePackageCommentPresenter = CoursePackageCommentPresenter(this)

    override fun provideViewRes(): Int  = R.layout.fragment_course_package_comment

    override fun useEventBus(): Boolean  = false

    // parseParams runs before any load, so the presenter has courseId and packageRole when
    // onVisible first calls load.
    override fun initView() {
        parseParams()
        initRV()
    }

    override fun loadData() {

    }

    // Loading waits until the fragment is first shown instead of happening in loadData. Later
    // visits reload only while the presenter reports that nothing has loaded yet.
    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        if (isFirstVisible) {
            stateLayout?.showLoading()

            presenter?.load()
        } else {
            // Reload if the first load has not completed yet
            if (presenter?.loaded == false) {
                stateLayout?.showLoading()

                presenter?.load()
            }
        }
    }

    override fun getScrollableView(): View {
        return requireView().findViewById(R.id.rv_comment)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        activity?.let {
            // Any rotation other than 0 hides the soft keyboard. The load-more listener uses the
            // same rotation check.
            if (getScreenRotation(it) != 0) {
                KeyboardUtils.hideSoftInput(it)
            }
        }
    }

    private fun parseParams() {
        arguments?.run {
            // Missing arguments become empty strings rather than null.
            presenter?.courseId = getString(COURSE_ID, "")
            presenter?.packageRole = getString(PACKAGE_ROLE, "")
        }
    }

    /**
     * Submits a comment with the given content.
     */
    fun commentCourse(commentContent: String) {
        presenter?.commentCourse(commentContent)
    }

    // After a submit, the listener is told before the reload, so the host can react before new
    // data arrives.
    override fun commentSuccess() {
        // 提交后再请求一次接口刷新数据
        toastShort(R.string.course_comment_success)
        courseCommentEventListener?.onCommentSuccess()
        presenter?.load()
    }

    // Replaces both lists with a fresh first page and shows the content state that onVisible
    // swapped out for loading.
    override fun provideComment(data: ClassComment) {
        stateLayout?.showContent()
        courseCommentEventListener?.onCommentLeftCntGet(data.leftCnt)
        // update comment list data
        commentAdapter?.setNewData(data.commentList.list)
        goodCommentAdapter?.setNewData(data.goodCommentList)
        commentAdapter?.commentTotal = data.commentList.total
        goodCommentAdapter?.commentTotal = data.goodCommentList.size
        // For example, with 20 loaded comments and total 50, loadMoreComplete keeps paging enabled.
        // When all comments are loaded, loadMoreEnd(true) stops it.
        if (commentAdapter?.data?.size!! < data.commentList.total) {
            commentAdapter?.loadMoreComplete()
        } else {
            commentAdapter?.loadMoreEnd(true)
        }
    }

    // Appends a later page to the main list only. The good-comment list is left as it was.
    override fun provideCommentMore(data: ClassComment) {
        commentAdapter?.addData(data.commentList.list)
        if (commentAdapter?.data?.size!! < data.commentList.total) {
            commentAdapter?.loadMoreComplete()
        } else {
            commentAdapter?.loadMoreEnd(true)
        }
    }

    // The isGoodComment flag, captured at click time, chooses which adapter's item at position
    // gets the extra praise, the praised flag and the animation request.
    override fun likeCommentSuccess(position: Int, isGoodComment: Boolean) {
        toastShort(R.string.course_like_success)
        if (isGoodComment) {
            goodCommentAdapter?.data?.let {
                it[position].praiseCnt += 1
                it[position].isPraise = true
                it[position].needPlayPraiseAnim = true
                goodCommentAdapter?.notifyItemChanged(position)
            }
        } else {
            commentAdapter?.data?.let {
                it[position].praiseCnt += 1
                it[position].isPraise = true
                it[position].needPlayPraiseAnim = true
                // the comment list has a header view in front of its items
                commentAdapter?.notifyItemChanged(position + 1)
            }
        }
    }

    // The host implements this to react to a submitted comment and to the leftCnt value from each
    // full load.
    interface CourseCommentEventListener {
        fun onCommentSuccess()
        fun onCommentLeftCntGet(leftCnt: Int)
    }

    private fun initRV() {
        rv_comment.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        commentAdapter = CourseCommentAdapter(null)
        commentAdapter?.sectionTitle = getString(R.string.course_new_comment)
        rv_comment.adapter = commentAdapter

        commentAdapter?.setEmptyView(
            ComEmptyView.EmptyViewBuilder(requireActivity())
                .setAlignParentTop(R.dimen.dp_70)
                .setIcon(R.drawable.empty_comment)
                .setMsg(R.string.tip_course_comment_empty)
                .build()
        )

        // The good-comment RecyclerView lives in this header, so it scrolls as part of the main
        // list.
        val topView = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_course_comment_header, null)
        commentAdapter?.addHeaderView(topView)

        val rv_comment_header = topView.findViewById<RecyclerView>(R.id.rv_comment_header)
        rv_comment_header.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        goodCommentAdapter = CourseCommentAdapter(null)
        goodCommentAdapter?.sectionTitle = getString(R.string.course_good_comment)
        rv_comment_header.adapter = goodCommentAdapter

        commentAdapter?.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            activity?.let {
                if (getScreenRotation(it) == 0) {
                    // The offset passed is the number of comments already loaded. For example, 20
                    // loaded comments lead to loadMore(20). Paging is requested only at rotation
                    // 0.
                    presenter?.loadMore(commentAdapter?.data?.size!!)
                } else {
                    commentAdapter?.loadMoreFail()
                }
            }
        }, rv_comment)

        commentAdapter?.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_comment_like_anim -> {
                    // Only comments not yet praised send a like request. The position and false
                    // are passed back later through likeCommentSuccess.
                    if (commentAdapter?.data!![position].isPraise.not()) {
                        presenter?.likeComment(commentAdapter?.getItem(position)?.id!!, position, false)
                    }
                }
            }
        }

        goodCommentAdapter?.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_comment_like_anim -> {
                    // Same as the main list, but with true so the result updates the good-comment
                    // adapter.
                    if (goodCommentAdapter?.data!![position].isPraise.not()) {
                        presenter?.likeComment(goodCommentAdapter?.getItem(position)?.id!!, position, true)
                    }
                }
            }
        }
    }
}
