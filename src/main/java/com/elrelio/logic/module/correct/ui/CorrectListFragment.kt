/*
 * Shows one paged list of correction tasks, picked by a status (waiting or submitted) and a
 * subject taken from the fragment arguments. The presenter does the fetching and sends each page
 * back through provideData, or calls provideDataError when a fetch fails. provideData either
 * replaces or appends rows and then turns pull-to-refresh and load-more on or off. The first fetch
 * waits until the fragment is first visible. After that, pulling down, loading more, or bus event
 * 122 fetch again. Each result also updates empty-state views here and in the host activity.
 */
package com.elrelio.logic.module.correct.ui

import android.os.Bundle
import android.widget.TextView
import com.elneren.common.ext.dp
import com.elneren.common.ext.getView
import com.elneren.common.ext.inVisible
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.toast
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.correct.adapter.CorrectAdapter
import com.elrelio.logic.module.correct.constacts.CorrectListPresenter
import com.elrelio.logic.module.correct.constacts.CorrectListView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.api.bean.Correct
import kotlinx.android.synthetic.main.fragment_correct_list.*
import org.simple.eventbus.Subscriber

/**
 * 待批改/已批改
 */
class CorrectListFragment : BaseMvpFragment<CorrectListPresenter>(), CorrectListView {

    companion object {
        /**
         * Stores status and subject under KEY_PARAMS and SUBJECT, which correctStatus and
         * parseParam read back. Status should be VALUE_WAIT_SUBMIT or VALUE_YET_SUBMIT.
         */
        fun newInstance(status: Int, subject: Int): CorrectListFragment {
            val fragment = CorrectListFragment()
            Bundle().apply {
                putInt(KEY_PARAMS, status)
                putInt(SUBJECT, subject)
            }.let {
                fragment.arguments = it
            }
            return fragment
        }

        const val VALUE_WAIT_SUBMIT = 0
        const val VALUE_YET_SUBMIT = 1
        const val KEY_PARAMS = "submit_type"
        const val SUBJECT = "subject"

    }

    /**
     * Falls back to the waiting status when there are no arguments or the key is missing.
     */
    private val correctStatus: Int by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getInt(KEY_PARAMS, VALUE_WAIT_SUBMIT) ?: VALUE_WAIT_SUBMIT
    }

    /**
     * Built on first access, which calls requireActivity, so the fragment must be attached by
     * then. initView is the first place that uses it.
     */
    private val correctAdapter: CorrectAdapter by lazy(LazyThreadSafetyMode.NONE) {
        val adapter = CorrectAdapter()
        adapter.setOnItemClickListener { baseAdapter, view, position ->
            val bean = baseAdapter.data[position] as? Correct
            bean?.apply {
                // Tasks in the waiting list are blocked once server time passes their deadline;
                // submitted tasks always open. For example, with endTaskTimeStamp 1000 and
                // serverTime 1001 on the waiting tab, only the toast is shown.
                if (serverTime() > bean.endTaskTimeStamp && correctStatus == VALUE_WAIT_SUBMIT) {
                    // 大于截止时间  是待提交列表不做处理
                    toast(R.string.ques_correct_list_cutoff_submit)
                    return@setOnItemClickListener
                }
                TopicListActivity.start(requireActivity(), (baseAdapter.data[position] as Correct).id)
            }
        }
        adapter.setEmptyView(ComEmptyView.EmptyViewBuilder(requireActivity())
                .setAlignParentTop()
                .setIcon(R.drawable.ic_state_empty_notes_course)
                .setMsg(R.string.ques_correct_empty_text)
                .build())
        adapter
    }

    override fun parseParam() {
        super.parseParam()
        // Subject defaults to 3 when it is missing, and it is passed to the presenter before any
        // fetch is made.
        presenter?.subject = arguments?.getInt(SUBJECT, 3) ?: 3
    }

    override fun providePresenter(): CorrectListPresenter {
        return CorrectListPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_correct_list
    }

    /**
     * Left empty because the first request is sent from onVisible.
     */
    override fun loadData() {

    }

    override fun initView() {
        add_teacher_wechat.findViewById<TextView>(R.id.tv_add_teacher).text = getString(R.string.correct_add_wechat)
        add_teacher_wechat.findViewById<TextView>(R.id.tv_add_teacher).compoundDrawablePadding = 5.dp
        // 刷新
        refresh_header.setColorSchemeResources(R.color.colorTheme)
        refreshLayout.setOnRefreshListener {
            // Offset 0 with the refresh flag means provideData replaces the whole list instead of
            // appending to it.
            presenter?.fetchCorrectList(correctStatus, 0, true)
            if (correctStatus == VALUE_WAIT_SUBMIT) {
                (requireActivity() as? CorrectListActivity)?.onRefreshRedDot(false)
            }
            if (correctStatus == VALUE_YET_SUBMIT) {
                (requireActivity() as? CorrectListActivity)?.onPageChange(1)
            }
        }
        refreshLayout.setOnLoadMoreListener {
            // Uses the number of loaded rows as the offset, so with 20 rows the next page starts
            // at 20 and is appended.
            presenter?.fetchCorrectList(correctStatus, correctAdapter.data.size)
        }
        add_teacher_wechat.click {
            presenter?.fetchWechatUrl()
        }

        recycler_view.adapter = correctAdapter
        // Both gestures start disabled and are turned on only by provideData.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(false)
    }

    @Subscriber
    fun handleEvent(busEvent: BusEvent) {
        when (busEvent.eventId) {
            BusEvent.EVENT_CORRECT_PAPER_SUBMIT_SUCCESS -> { // 重新刷新
                // Refetches using the presenter's default offset and refresh arguments.
                presenter?.fetchCorrectList(correctStatus)
            }
        }

    }

    override fun provideData(data: List<Correct>, isMoreData: Boolean, isRefresh: Boolean) {
        if (isRefresh) {
            correctAdapter.setNewData(data)
        }

        if (isRefresh.not()) {
            correctAdapter.addData(data)
        }

        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        // Pull-to-refresh is allowed only when rows exist, and load-more follows the presenter's
        // isMoreData flag.
        refreshLayout.setEnableRefresh(correctAdapter.data.isNotEmpty())
        refreshLayout.setEnableLoadMore(isMoreData)

        checkPageIsEmpty()
    }

    override fun provideDataError() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        checkPageIsEmpty()
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        // Later visits skip the fetch and only resync the empty-state views, because the tab
        // layout belongs to the shared activity.
        if (isFirstVisible) {
            presenter?.fetchCorrectList(correctStatus)
        } else {
            checkPageIsEmpty()
        }
    }

    private fun checkPageIsEmpty() {
        // The add-teacher view is shown only while the list is empty.
        add_teacher_wechat.visible(correctAdapter.data.isEmpty())
        (activity as? CorrectListActivity)?.findViewById<com.flyco.tablayout.SegmentTabLayout>(R.id.status_tab_layout)?.inVisible(correctAdapter.data.isNotEmpty())
    }
}
