/*
 * Shows one tab's paged list of the user's own courses, mixed with recommended-course rows, and
 * drives loading through StudyCourseChildPresenter, which answers through the StudyCourseChildView
 * callbacks. newInstance stores the tab type and name, parseParam hands them and the parent's
 * search keyword to the presenter, and onVisible then starts or retries a load. provideMineCourse
 * replaces or appends adapter data depending on the offset. A long-press opens a per-course menu
 * mask whose buttons hide or pin that course. Event-bus messages either reload at once or flag the
 * presenter to refresh later while the tab is hidden.
 */
package com.elrelio.logic.module.study.ui

import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.getFit
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.course.ui.MoreRecommendCourseActivity
import com.elrelio.logic.module.mine.adapter.MineCourseAdapter
import com.elrelio.logic.module.study.constracts.StudyCourseChildPresenter
import com.elrelio.logic.module.study.constracts.StudyCourseChildView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.base.ViewSourceMethodAnnotation
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.RecyclerViewScrollListener
import com.elrelio.logic.sys.widget.RecycleViewDivider
import com.elrelio.logic.sys.widget.StateLayout
import com.elrelio.service_lib.api.bean.CourseRecommend
import com.elrelio.service_lib.api.bean.MineCourse
import com.elrelio.service_lib.api.bean.StudyCourseBean
import org.simple.eventbus.Subscriber

class StudyCourseChildFragment : BaseMvpFragment<StudyCourseChildPresenter>(), StudyCourseChildView {

    /**
     * Shared by every callback below; LazyThreadSafetyMode.NONE skips locking, so it must only be
     * touched from one thread.
     */
    private val courseAdapter by lazy(LazyThreadSafetyMode.NONE) { MineCourseAdapter() }
    /**
     * Empty view used when there is no search keyword.
     */
    private val emptyPage by lazy(LazyThreadSafetyMode.NONE) {
        ComEmptyView.EmptyViewBuilder(requireContext())
            .setIcon(R.drawable.empty_study_course)
            .setAlignParentTop(R.dimen.dp_70)
            .setMsgSize(R.dimen.sp_12)
            .setMsgColorRes(R.color.mba_three_text_color)
            .setMsg(R.string.mine_course_empty_text_go_home)
            .build()
    }
    /**
     * Empty view used while a search keyword is active.
     */
    private val emptySearchPage by lazy(LazyThreadSafetyMode.NONE) {
        ComEmptyView.EmptyViewBuilder(requireContext())
            .setIcon(R.drawable.empty_normal)
            .setAlignParentTop(R.dimen.dp_70)
            .setMsgSize(R.dimen.sp_12)
            .setMsgColorRes(R.color.mba_three_text_color)
            .setMsg("未查询到相关课程")
            .build()
    }

    /**
     * Opts in to event-bus registration, which handleEvent depends on.
     */
    override fun useEventBus(): Boolean = true

    override fun provideViewRes(): Int = R.layout.fragment_study_course_child

    override fun parseParam() {
        super.parseParam()
        // Missing arguments fall back to type 0 and an empty name.
        presenter?.courseType = arguments?.getInt(TYPE) ?: 0
        presenter?.courseTypeName = arguments?.getString(TYPE_NAME) ?: ""
        // Null when the fragment is not hosted inside a StudyCourseFragment.
        presenter?.keyword = (parentFragment as? StudyCourseFragment)?.searchKeyword
        // A null keyword gives null rather than true here, so it picks the search empty view just
        // as a non-blank keyword does.
        courseAdapter.emptyView = if (presenter?.keyword?.isBlank() == true) {
            emptyPage
        } else {
            emptySearchPage
        }
    }

    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        // The first showing always loads; later showings call tryLoadCourseList instead.
        if (isFirstVisible) {
            presenter?.loadCourseList()
        } else {
            presenter?.tryLoadCourseList()
        }
    }

    override fun provideMineCourse(course: List<StudyCourseBean>, offset: Int, total: Int) {
        requireView().findViewById<StateLayout>(R.id.state_layout).showContent()
        // Offset 0 is a first page or a reload, so data is replaced and the empty view, which
        // stays off until now, is enabled.
        if (offset == 0) {
            with(courseAdapter) {
                setNewData(course)
                isUseEmpty(true)
                changeLoadMoreStatus(total) {
                    disableLoadMoreIfNotFullPage()
                }
            }
        } else {
            // Later pages are appended and the load-more footer is settled.
            with(courseAdapter) {
                addData(course)
                changeLoadMoreStatus(total) {
                    loadMoreComplete()
                }
            }

        }
    }

    // Ends paging once all of the user's own courses are loaded
    private fun changeLoadMoreStatus(total: Int, function: () -> Unit) {
        // Only type-0 rows (own courses) are counted, so recommendation rows never hold paging
        // open; with a total of 5, five own courses plus two recommendations give 5 == 5 and
        // paging ends.
        if (courseAdapter.data.count { it.type == 0 } == total) {
            courseAdapter.loadMoreEnd(false)
        } else {
            function()
        }
    }

    override fun provideMineCourseHideSuccess(courseId: Int) {
        // When the last row would go, the list is reloaded instead so the server result rebuilds
        // the page.
        if (courseAdapter.data.size == 1) {
            presenter?.loadCourseList()
        } else {
            // Removes only the own-course row with the matching courseId, if it is still listed.
            val pos = courseAdapter.data.indexOfFirst {
                it.type == 0 && (it.data as? MineCourse)?.courseId == courseId
            }
            if (pos != -1) courseAdapter.remove(pos)
        }
    }

    override fun providePresenter(): StudyCourseChildPresenter = StudyCourseChildPresenter(this)

    override fun initView() {
        requireView().findViewById<StateLayout>(R.id.state_layout).setErrorInCenter(true)
        // Tapping the error view retries the load.
        requireView().findViewById<StateLayout>(R.id.state_layout).setOnErrorClickListener {
            presenter?.loadCourseList()
        }
        requireView().findViewById<RecyclerView>(R.id.rv_mine_course).apply {
            adapter = courseAdapter
            // Adds a 12dp transparent gap between rows.
            addItemDecoration(
                RecycleViewDivider(
                    requireContext(),
                    1,
                    getFit(R.dimen.dp_12),
                    Color.TRANSPARENT
                )
            )
            addOnScrollListener(object : RecyclerViewScrollListener() {

                override fun onScrollToBottom() {
                    super.onScrollToBottom()
                    presenter?.reportScrollToBottom()
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Tells the grandparent StudyFragment to animate its notice, passing 0f when
                    // scrolling stops and null while it moves.
                    super.onScrollStateChanged(recyclerView, newState)
                    (parentFragment as? StudyCourseFragment)
                        ?.parentFragment
                        ?.let {
                            (it as? StudyFragment)?.animNewbieNotice(if (newState == RecyclerView.SCROLL_STATE_IDLE) 0f else null)
                        }
                }
            })
        }

        // Hides an open course menu mask, then lets the touch pass on
        requireView().findViewById<FrameLayout>(R.id.trans_mask).setOnTouchListener { mask, _ ->
            val maskIndex =
                courseAdapter.data.indexOfFirst { it.type == 0 && (it.data as? MineCourse)?.showMask == true }
            // Only the row whose mask was open is cleared and redrawn.
            if (maskIndex != -1) {
                courseAdapter.data.getOrNull(maskIndex)?.data?.apply {
                    (this as? MineCourse)?.showMask = false
                }
                courseAdapter.notifyItemChanged(maskIndex)
            }
            mask.performClick()
            // Returning false lets the touch reach the views beneath the mask.
            false
        }

        initAdapterListener()
    }

    override fun netWorkError() {
        // The error page is shown only when nothing is listed, so loaded rows stay visible after a
        // failure.
        if (courseAdapter.data.isEmpty()) {
            requireView().findViewById<StateLayout>(R.id.state_layout).showError()
        }
        // A failed page load turns the footer into its retry state.
        if (courseAdapter.isLoading) {
            courseAdapter.loadMoreFail()
        }
    }

    private fun initAdapterListener() {
        courseAdapter.apply {
            // Kept off until the first result arrives, so the empty view does not flash before
            // data loads.
            isUseEmpty(false)
            setLoadMoreView(StudyCourseLoadMore())
            setEnableLoadMore(false)
            setOnLoadMoreListener({
                // The next offset is the whole row count, recommendations included; 10 courses
                // plus 2 recommendations request from 12.
                presenter?.loadCourseList(courseAdapter.data.size)
            }, requireView().findViewById(R.id.rv_mine_course))
            // Type 0 opens an own course, type 3 opens a recommended course and type 2 opens the
            // full recommendation list for this tab's type.
            setOnItemClickListener { adapter, view, position ->
                when (courseAdapter.getItemViewType(position)) {
                    0 -> {
                        (adapter.getItem(position) as? StudyCourseBean)
                            ?.data
                            ?.let { it as? MineCourse }
                            ?.apply { goCourseDetail(courseId.toString(), routeUrl) }
                    }
                    3 -> {
                        (adapter.getItem(position) as? StudyCourseBean)?.data?.let { it as? CourseRecommend }
                            ?.apply { goCourseDetail(id.toString(), routeUrl) }
                    }
                    2 -> {
                        MoreRecommendCourseActivity.start(requireContext(), presenter?.courseType ?: 0)
                    }
                }
            }
            // Only own-course rows take a long-press; it toggles this row's mask and closes every
            // other one, so at most one menu is open.
            setOnItemLongClickListener { _, _, position ->
                if (courseAdapter.getItemViewType(position) != 0) {
                    return@setOnItemLongClickListener false
                }
                courseAdapter.data.forEachIndexed { index, studyCourseBean ->
                    if (index != position) {
                        (studyCourseBean.data as? MineCourse)?.showMask = false
                    } else {
                        (studyCourseBean.data as? MineCourse)?.apply {
                            showMask = !showMask
                        }
                    }
                }
                // A full refresh, because any number of rows may have changed.
                courseAdapter.notifyDataSetChanged()
                true
            }
            // Handles the hide and pin buttons inside an open mask, for own-course rows only.
            setOnItemChildClickListener { _, view, position ->
                if (courseAdapter.getItemViewType(position) != 0) {
                    return@setOnItemChildClickListener
                }
                val course = (courseAdapter.getItem(position)?.data as? MineCourse)
                when (view.id) {
                    R.id.dialog_mine_course_menu_tv_hide_course -> {
                        // Sends -1 when the row holds no course.
                        presenter?.hideMineCourse(course?.courseId ?: -1)
                    }
                    R.id.dialog_mine_course_menu_tv_to_top -> {
                        // Passes the current pin state so the presenter can flip it.
                        presenter?.topMineCourse(course?.courseId.toString(), course?.isTop ?: false)
                    }
                }
            }
        }
    }

    @Subscriber
    private fun handleEvent(event: BusEvent) {
        // These three event ids each call for a refresh.
        val needRefresh = when {
            event.eventId == 68 -> true
            event.eventId == BusEvent.EVENT_MINE_COURSE_RESUME_FROM_HIDDEN -> true
            event.eventId == BusEvent.EVENT_COURSE_RECORD_UPDATE -> true
            else -> false
        }
        if (needRefresh) {
            // A visible tab reloads at once; a hidden one defers the reload to the presenter flag.
            if (isUserVisible) {
                presenter?.loadCourseList()
            } else {
                presenter?.needRefreshCourse = true
            }
        } else if (event.eventId == 134 && presenter?.courseType != event.obg) {
            presenter?.needRefreshCourse = true
        }
    }

    fun toSearch(keyword: String?) {
        // A repeated keyword is ignored, so no reload is triggered.
        if (keyword == presenter?.keyword) return
        courseAdapter.emptyView = if (keyword?.isBlank() == true) {
            emptyPage
        } else {
            emptySearchPage
        }
        presenter?.searchCourse(keyword)
    }

    @ViewSourceMethodAnnotation(name = "学习页", target = "CourseDetailActivity")
    private fun goCourseDetail(courseId: String, routerUrl: String? = null) {
        routerUrl?.takeIf { it.isNotBlank() }?.apply {
            MbaRouter.routerWithUrl(this)
        }
    }

    companion object {
        /**
         * The type and name stored here are read back in parseParam.
         */
        fun newInstance(type: Int, typeName: String): StudyCourseChildFragment {
            return StudyCourseChildFragment().apply {
                arguments = Bundle().apply {
                    putInt(TYPE, type)
                    putString(TYPE_NAME, typeName)
                }
            }
        }

        private const val TYPE = "type"
        private const val TYPE_NAME = "typeName"
    }

    /**
     * Left empty because loading is started from onVisible.
     */
    override fun loadData() {
    }
}
