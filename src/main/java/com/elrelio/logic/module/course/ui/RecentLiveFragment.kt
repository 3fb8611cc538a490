/*
 * Lists either upcoming or past live sessions, chosen by the "type" argument that newInstance
 * stores. The adapter reads that argument when it is first built. loadData copies it into
 * currentType and asks the presenter for the matching list, and the presenter hands the result
 * back through provideList. Tapping a row opens the item's relaUrl and reports the click. The
 * subscribe button behaves differently in each mode. In recent mode it goes through a login check
 * and then LiveSubscribeTool, whose success callback refreshes that row. Bus event 111 reloads the
 * recent list only.
 */
package com.elrelio.logic.module.course.ui

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.RecentLive
import com.elrelio.logic.module.course.adapter.RecentLiveAdapter
import com.elrelio.logic.module.course.constracts.RecentLivePresenter
import com.elrelio.logic.module.course.constracts.RecentLiveView
import com.elrelio.logic.module.course.utils.LiveSubscribeTool
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.misalix.router.addFromParam
import kotlinx.android.synthetic.main.fragment_recent_live.*
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class RecentLiveFragment : BaseMvpFragment<RecentLivePresenter>(), RecentLiveView {
    companion object {
        fun newInstance(type: Int): RecentLiveFragment {
            val fragment = RecentLiveFragment()
            val bundle = Bundle()
            bundle.putInt(TYPE_PARAM, type)
            fragment.arguments = bundle
            return fragment
        }

        const val TYPE_RECENT_LIVE = 0
        const val TYPE_HISTORY_LIVE = 1
        const val TYPE_PARAM = "type"
    }


    override fun providePresenter(): RecentLivePresenter {
        return RecentLivePresenter(this)
    }

    override fun provideViewRes() = R.layout.fragment_recent_live

    override fun useEventBus() = true

    /**
     * This is 0 until loadData runs, and the click handlers read it to tell the two modes apart.
     */
    private var currentType = 0

    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = recentLiveAdapter

        // Both modes show the same empty icon and message when the list has no rows.
        recentLiveAdapter.setEmptyView(ComEmptyView.EmptyViewBuilder(requireContext())
                .setCenterInParent()
                .setIcon(R.drawable.empty_normal)
                .setMsg(R.string.not_history_live).build())
    }

    /**
     * The adapter is built on first use, from initView, and takes its type from the arguments, not
     * from currentType.
     */
    private val recentLiveAdapter: RecentLiveAdapter by lazy {
        val type = arguments?.getInt(TYPE_PARAM, 0) ?: 0
        RecentLiveAdapter(type).also { adapter ->
            adapter.setOnItemClickListener { baseQuickAdapter, view, i ->
                val item = baseQuickAdapter.getItem(i) as? RecentLive
                if (item != null) {
                    MbaRouter.routerWithUrl(item.relaUrl, null, null, {
                        it?.addFromParam("近期直播")
                    })
                    // The last field is the tab name: "历史直播" in history mode, otherwise "近期直播".
                    MBA_Click.reportCardClick(activity?.getViewName() ?: "", "直播样式", item.title, item.titleName, if (currentType == TYPE_HISTORY_LIVE) "历史直播" else "近期直播")
                }
            }
            adapter.setOnItemChildClickListener { baseQuickAdapter, view, i ->
                when {
                    view.id == R.id.btn_subscribe_live -> {
                        val item = baseQuickAdapter.getItem(i) as? RecentLive
                        if (item != null) {
                            if (currentType == TYPE_RECENT_LIVE) {
                                // The choice below happens inside checkLoginEV, with "预约直播" passed
                                // as its label.
                                activity?.checkLoginEV("预约直播") {
                                    // Order matters. A liveStatus of 1 does nothing. Next, an
                                    // existing reminder only shows a toast, so an item with
                                    // subscribeRemind 1 and isBuy false never reaches the
                                    // not-bought branch. A course not yet bought shows a toast and
                                    // opens its page. Only the remaining case subscribes, using
                                    // relaId.
                                    when {
                                        item.liveCourse.liveStatus == 1 -> {
                                        }
                                        item.liveCourse.subscribeRemind == 1 -> {
                                            toastShort(R.string.course_subscribe_already_1)
                                        }
                                        !item.isBuy -> {
                                            toastShort(R.string.course_not_join_alert)
                                            MbaRouter.routerWithUrl(item.relaUrl)
                                        }
                                        else -> {
                                            liveSubscribeTool.onSubscribe(item.relaId)
                                        }
                                    }
                                }
                            } else if (currentType == TYPE_HISTORY_LIVE) {
                                MbaRouter.routerWithUrl(item.relaUrl, null, null, {
                                    it?.addFromParam("近期直播")
                                })
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * NONE skips locking and assumes the first access happens on the main thread. The tool is
     * bound to this fragment's lifecycle, and it reports the subscribed live id back to
     * onSubscribeSuccess.
     */
    val liveSubscribeTool: LiveSubscribeTool by lazy(LazyThreadSafetyMode.NONE) {
        LiveSubscribeTool(requireContext()).apply {
            addLifecycle(lifecycle)
            onSubscribeSuccess = { onSubscribeSuccess(it) }
        }
    }

    private fun onSubscribeSuccess(liveId: Int) {
        recentLiveAdapter.onRefreshSubscribeStatus(liveId)
    }

    /**
     * The "type" key here is the same as TYPE_PARAM. A missing bundle leaves currentType at 0.
     */
    override fun loadData() {
        arguments?.let {
            currentType = it.getInt("type", 0)
        }
        // Any type other than 0 loads the history list.
        if (currentType == 0) {
            presenter?.loadRecentLive()
        } else {
            presenter?.loadHistoryLive()
        }
    }

    override fun provideList(list: List<MultiItemEntity>) {
        // This replaces the adapter's whole data set rather than adding to it.
        recentLiveAdapter.setNewData(list)
    }

    /**
     * The handler is delivered on the main thread because useEventBus returns true. It reacts only
     * in recent mode; a history-mode fragment ignores event 111.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    private fun handleEvent(event: BusEvent) {
        when (event.eventId) {
            // live list refresh event
            BusEvent.EVENT_REFRESH_LIVE_SUBSCRIBE -> {
                if (currentType == 0) {
                    presenter?.loadRecentLive()
                }
            }
        }
    }


}
