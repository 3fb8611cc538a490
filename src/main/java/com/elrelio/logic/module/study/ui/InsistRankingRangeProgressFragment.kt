/*
 * Shows one paged list of progress rankings, with the user's own row pinned above it. initView
 * hands the fragment's type to the presenter and wires pull-to-refresh and load-more, both of
 * which call insistRankingProgress with an offset. The first time the fragment becomes visible, it
 * triggers the first load. Results come back through provideInsistRankingProgress, which fills the
 * own row, replaces or appends list items depending on the page number, and marks whether more
 * rows remain. Errors show their message in the state layout.
 */
package com.elrelio.logic.module.study.ui

import android.os.Bundle
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.imageloader.loadImageCircle
import com.elrelio.logic.R
import com.elrelio.logic.module.study.adapter.InsistRankingProgressAdapter
import com.elrelio.logic.module.study.constracts.InsistRankingRangeProgressPresenter
import com.elrelio.logic.module.study.constracts.InsistRankingRangeProgressView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.service_lib.api.bean.InsistRankingProgress
import kotlinx.android.synthetic.main.fragment_insist_ranking_progress.*
import kotlinx.android.synthetic.main.fragment_insist_ranking_progress.view.*

class InsistRankingRangeProgressFragment : BaseMvpFragment<InsistRankingRangeProgressPresenter>(), InsistRankingRangeProgressView {

    // Created in initView. Load-more reads its current item count as the next offset.
    private var adapter: InsistRankingProgressAdapter? = null

    override fun providePresenter(): InsistRankingRangeProgressPresenter {
        return InsistRankingRangeProgressPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_insist_ranking_progress
    }

    override fun initView() {
        tv_ranking_total.typeface = activity?.let { getFontType(it, "D-DIN-PRO-800-ExtraBold.otf") }

        arguments?.let {
            // The type is set before any request, since loads only start afterwards from
            // onVisible, refresh or load-more.
            presenter?.type = it.getInt(PARAM_TYPE)
        }

        refreshLayout.onRefresh {
            // Offset 0 reloads from the start, and the response for page 1 then replaces the list.
            presenter?.insistRankingProgress(0)
        }
        recyclerView.layoutManager = LinearLayoutManager(activity)
        adapter = InsistRankingProgressAdapter()
        recyclerView.adapter = adapter
        adapter?.setOnLoadMoreListener({
            // The offset is the number of rows already shown. For example, with 20 rows loaded,
            // the next request starts at 20.
            presenter?.insistRankingProgress(adapter?.data?.size ?: 0)
        }, recyclerView)

        // Placeholder state until the first visible load switches to the loading view.
        stateLayout?.showNone()
    }

    override fun loadData() {

    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        // Loads only on first visibility, so a page kept off-screen by the pager does not request
        // data until it is shown.
        if (isFirstVisible) {
            stateLayout?.showLoading()
            presenter?.insistRankingProgress(0)
        }
    }

    private fun bindSelfData(data: InsistRankingProgress.UserBean) {
        ll_self.iv_head_profile.loadImageCircle(data.avatar)
        // A rank of 0 or below means no rank yet, so the no-ranking text is shown.
        ll_self.tv_ranking_index.text = if (data.rank > 0) "${data.rank}" else getString(R.string.insist_ranking_no_ranking)
        ll_self.tv_user_number.text = data.userNum
        ll_self.tv_study_progress.also {
            it.text = "${data.taskNumFinish}"
            it.typeface = activity?.let { it1 -> getFontType(it1, "D-DIN-PRO-800-ExtraBold.otf") }
        }
        ll_self.tv_study_progress_total.text = "${data.taskNumAll}"
    }

    override fun provideInsistRankingProgress(data: InsistRankingProgress) {
        stateLayout?.showContent()

        refreshLayout.finishRefresh(true)

        //人员信息
        bindSelfData(data.self)

        // total is the full row count across all pages, not the size of this page.
        if (data.list.total > 0) {
            //提示
            visible(ly_ranking_total)
            tv_ranking_total.also {
                it.text = String.format(getString(R.string.insist_ranking_total_temp), "${data.topLimit}")
            }
            // current is 1-based: page 1 replaces the rows, and later pages append to them.
            if (data.list.current - 1 == 0) {
                adapter?.setNewData(data.list.list)
            } else {
                adapter?.addData(data.list.list)
            }
            (adapter?.data?.size ?: 0).also {
                // Example: with a total of 45 and 40 rows shown, load-more stays on. Once all 45
                // are shown, it ends.
                if (it < data.list.total) {
                    adapter?.loadMoreComplete()
                } else {
                    adapter?.loadMoreEnd()
                }
            }
        } else {
            //没有如何排名信息了
            gone(ly_ranking_total)
            //列表空页面
            adapter?.setEmptyView(LayoutInflater.from(context).inflate(R.layout.layout_insist_ranking_list_empty, recyclerView, false))
            // Clears the rows so that the empty view set above is displayed.
            adapter?.setNewData(emptyList())
        }
    }

    override fun provideInsistRankingProgressError(message: String) {
        refreshLayout.finishRefresh(false)
        adapter?.loadMoreFail()
        // Shows the message in the empty state over the whole page when no rows are loaded yet.
        if (adapter?.data.isNullOrEmpty()) {
            stateLayout?.showEmpty(message = message)
        }
    }

    companion object {

        private const val PARAM_TYPE = "PARAM_TYPE"

        /**
         * The type travels in the arguments Bundle, which initView reads back under PARAM_TYPE.
         */
        fun newInstance(type: Int): InsistRankingRangeProgressFragment {
            return InsistRankingRangeProgressFragment().also {
                it.arguments = Bundle().also {
                    it.putInt(PARAM_TYPE, type)
                }
            }
        }
    }
}
