/*
 * Lists the user's recent learning entries and opens the tapped one through its route URL. The
 * presenter loads the list on first load, on pull-to-refresh and on a bus event with id 50. It
 * reports back through provideRecentHistory, provideRecentHistoryError and
 * provideRecentHistoryFinish.
 */
package com.elrelio.logic.module.course.ui

import androidx.recyclerview.widget.LinearLayoutManager

import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.RecentHistoryAdapter
import com.elrelio.logic.module.course.constracts.RecentHistoryPresenter
import com.elrelio.logic.module.course.constracts.RecentHistoryView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.RecentHistory

import kotlinx.android.synthetic.main.activity_recent_history.*

import org.simple.eventbus.Subscriber

/**
 * **描述：** 最近学习
 */
@ViewSourceAnnotation(name = "最近学习")
class RecentHistoryActivity : BaseMvpActivity<RecentHistoryPresenter>(), RecentHistoryView {

    override fun useEventBus(): Boolean {
        return true
    }

    override fun providePresenter(): RecentHistoryPresenter {
        return RecentHistoryPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_recent_history
    }

    private var recentHistoryAdapter: RecentHistoryAdapter? = null

    override fun initView() {
        swipe_layout.onRefresh {
            presenter?.recentHistory()
        }
        initRV()
    }

    /**
     * The loading state is shown only here; refreshes keep the current content visible while they
     * load.
     */
    override fun loadData() {
        stateLayout?.showLoading()
        presenter?.recentHistory()
    }

    @Subscriber
    private fun handleEvent(event: BusEvent) {
        // Events with any other id are ignored.
        if (event.eventId == BusEvent.EVENT_COURSE_RECORD_UPDATE){
            presenter?.recentHistory()
        }

    }

    /**
     * RecycleView init
     */
    private fun initRV() {
        rv_recent_history.layoutManager = LinearLayoutManager(this)

        // Starts with no data; the empty view with its icon and message appears while the list is
        // empty.
        recentHistoryAdapter = RecentHistoryAdapter(null).apply {
            setEmptyView(ComEmptyView.EmptyViewBuilder(this@RecentHistoryActivity)
                .setCenterInParentOffset()
                .setIcon(R.drawable.empty_normal)
                .setMsg(R.string.mine_learning_recent_empty)
                .build()
            )
        }

        recentHistoryAdapter?.setOnItemClickListener { _, _, position: Int ->
            val recentHistory = recentHistoryAdapter?.data?.get(position)
            recentHistory?.let {
                MbaRouter.routerWithUrl(it.routeUrl)
            }

        }

        rv_recent_history.adapter = recentHistoryAdapter
    }

    /**
     * Switches from the loading or empty state to content and replaces the whole list.
     */
    override fun provideRecentHistory(data: List<RecentHistory>) {
        stateLayout?.showContent()
        recentHistoryAdapter?.setNewData(data)

    }

    override fun provideRecentHistoryError() {
        stateLayout?.showNone()
    }

    /**
     * Stops the pull-to-refresh indicator, apart from the success and error handling.
     */
    override fun provideRecentHistoryFinish() {
        swipe_layout.finishRefresh()
    }
}
