/*
 * Shows one page of the study-time ranking for a given ranking type and date range, with the
 * current user's own row pinned above a paged list. initView copies type and range from the
 * arguments into the presenter and wires pull-to-refresh and load-more. The first time the page
 * becomes visible, it requests offset 0. The presenter answers through provideInsistRankingTime or
 * provideInsistRankingTimeError, which update the state layout, the refresh indicator and the
 * adapter.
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
import com.elrelio.logic.module.study.adapter.InsistRankingTimeAdapter
import com.elrelio.logic.module.study.constracts.InsistRankingRangeTimePresenter
import com.elrelio.logic.module.study.constracts.InsistRankingRangeTimeView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.service_lib.api.bean.InsistRankingTime
import kotlinx.android.synthetic.main.fragment_insist_ranking_time.*
import kotlinx.android.synthetic.main.fragment_insist_ranking_time.view.*
import kotlin.collections.emptyList

/**
 * 排行榜学习时长列表
 */
class InsistRankingRangeTimeFragment : BaseMvpFragment<InsistRankingRangeTimePresenter>(), InsistRankingRangeTimeView {
    
    companion object {
        
        private const val PARAM_TYPE = "PARAM_TYPE" //类型
        private const val PARAM_RANGE = "PARAM_RANGE" //日期范围
        
        /**
         * Type and range travel in the arguments bundle so initView can hand them to the presenter
         * before any request is made.
         */
        fun newInstance(type: Int, range: Int) = InsistRankingRangeTimeFragment()
            .apply {
                arguments = Bundle().apply {
                    putInt(PARAM_TYPE, type)
                    putInt(PARAM_RANGE, range)
                }
            }
    }
    
    private var adapter: InsistRankingTimeAdapter? = null
    
    override fun providePresenter(): InsistRankingRangeTimePresenter = InsistRankingRangeTimePresenter(this)
    
    override fun provideViewRes(): Int = R.layout.fragment_insist_ranking_time
    
    override fun loadData() {
    }
    
    override fun useEventBus(): Boolean = false
    
    override fun initView() {
        tv_study_time.typeface = activity?.getFontType("D-DIN-PRO-800-ExtraBold.otf")
        tv_ranking_total.typeface = activity?.getFontType("D-DIN-PRO-800-ExtraBold.otf")
        // These must be set before onVisible or a refresh asks the presenter for data, since every
        // request depends on them.
        arguments?.let {
            presenter?.type = it.getInt(PARAM_TYPE)
            presenter?.range = it.getInt(PARAM_RANGE)
        }
        refreshLayout.onRefresh {
            presenter?.insistRankingTime(0)
        }
        recyclerView.layoutManager = LinearLayoutManager(activity)
        adapter = InsistRankingTimeAdapter()
        recyclerView.adapter = adapter
        // The offset for the next page is the number of rows already shown, so with 20 rows loaded
        // the next request starts at 20.
        adapter?.setOnLoadMoreListener({
            presenter?.insistRankingTime(adapter?.data?.size ?: 0)
        }, recyclerView)
        //空页面状态
        stateLayout?.showNone()
    }
    
    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        // Only the first visibility starts a load, so returning to this page does not reload it;
        // later loads come from refresh or load-more.
        if (isFirstVisible) {
            stateLayout?.showLoading()
            presenter?.insistRankingTime(0)
        }
    }
    
    private fun bindSelfData(data: InsistRankingTime.UserBean) {
        ll_self.iv_avatar.loadImageCircle(data.avatar)
        // A rank of 0 or below means the user is not ranked, so the no-ranking text is shown
        // instead of a number.
        ll_self.tv_ranking_index.text = if (data.rank > 0) data.rank.toString() else getString(R.string.insist_ranking_no_ranking)
        ll_self.tv_user_number.text = data.userNum
        ll_self.tv_study_time.text = data.timeLongName
    }
    
    override fun provideInsistRankingTime(data: InsistRankingTime) {
        stateLayout?.showContent()
        refreshLayout.finishRefresh(true)
        bindSelfData(data.self)
        if (data.list.total > 0) {
            ly_ranking_total.visible()
            tv_ranking_total.text = String.format(getString(R.string.insist_ranking_total_temp), data.topLimit.toString())
            //最新数据
            if (data.list.current - 1 == 0) {
                adapter?.setNewData(data.list.list)
            } else {
                adapter?.addData(data.list.list)
            }
            //分页
            val length = adapter?.data?.size ?: 0
            // For example, with a total of 45, having 40 rows allows another load-more, while
            // having 45 ends paging.
            if (length < data.list.total) {
                adapter?.loadMoreComplete()
            } else {
                adapter?.loadMoreEnd()
            }
        } else {
            // With a total of zero, the total header is hidden and the list is cleared so the
            // empty view shows.
            ly_ranking_total.gone()
            adapter?.setEmptyView(LayoutInflater.from(context).inflate(R.layout.layout_insist_ranking_list_empty, recyclerView, false))
            adapter?.setNewData(emptyList())
        }
    }
    
    /**
     * Any error ends the refresh and load-more; when no rows are shown yet, the whole page is
     * replaced with the empty state and the message.
     */
    override fun provideInsistRankingTimeError(message: String) {
        refreshLayout.finishRefresh(false)
        adapter?.loadMoreFail()
        if (adapter?.data.isNullOrEmpty()) {
            stateLayout?.showEmpty(message = message)
        }
    }
}
