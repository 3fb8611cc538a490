/*
 * Shows a paged list of study tasks, loading pages through the presenter and appending each page
 * the presenter hands back via provideListData, or replacing the list with a diff via
 * notifyDataSetChanged. A tap on a row branches on the task kind: it shows a toast, checks live
 * status, checks paper records, or opens the route, and some kinds also notify the presenter.
 * After each page, the list's height on screen decides whether more pages load by pull-up or by a
 * visible button. Bus events and some taps flag the presenter to refresh.
 */
package com.elrelio.logic.module.study.ui

import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.getScreenHeight
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.toastLong
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.study.adapter.AimTrainListAdapter
import com.elrelio.logic.module.study.constracts.AimTrainListPresenter
import com.elrelio.logic.module.study.constracts.AimTrainListView
import com.elrelio.logic.module.study.constracts.AimTrainWrap
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.ext.buildTitleDialog
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.Taskd
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.simple.eventbus.Subscriber

/**
 * 备考总题列表
 *
 */
class AimTrainListActivity : BaseMvpActivity<AimTrainListPresenter>(), AimTrainListView {

    override fun providePresenter(): AimTrainListPresenter {
        return AimTrainListPresenter(this)
    }

    /**
     * Built lazily on first use in initView, because the empty view needs the activity as its
     * context.
     */
    private val adapter by lazy {
        AimTrainListAdapter().apply {
            setOnItemClickListener { _, _, position ->
                val it = getItem(position) as AimTrainWrap

                // The first matching branch wins, so a task that is not yet updated only shows a
                // toast, even if it is also live or a question task.
                when {
                    it.task.notUpdated() -> toastLong(R.string.com_no_video) // 待更新直接弹窗
                    it.task.isLive -> {
                        val id = it.task.sectionId
                        // A live task without a section id does nothing when tapped.
                        id?.also { theId ->
                            // 直播特殊处理
                            presenter?.fetchLiveTypeBySectionId(theId.toLong()) { type ->
                                it.task.toTaskStatus(type)
                                // 刷新回调
                                onRefreshTaskStatus(position, it.task)
                            }
                        }
                    }
                    // Question tasks open their route only inside the presenter's callback, after
                    // the paper record check, which may first show onShowPaperRecordDialog.
                    it.task.isQues -> presenter?.queryPaperRecords(it.task.routeUrl ?: "") {
                        MbaRouter.routerWithUrl(it.task.routeUrl)
                    }
                    else -> {
                        // Other kinds open their route at once, then notify the presenter. A datum
                        // task matches the first inner branch, so it is reported as finished
                        // rather than flagged for refresh.
                        MbaRouter.routerWithUrl(it.task.routeUrl)
                        when {
                            it.task.isDatum -> {
                                presenter?.datumFinish(it.task.id)
                            }
                            it.task.isTraining || it.task.isExam() || it.task.isDatum -> {
                                presenter?.setNeedRefresh()
                            }
                        }
                    }
                }
            }

            setEmptyView(
                ComEmptyView.EmptyViewBuilder(this@AimTrainListActivity)
                    .setCenterInParent()
                    .setIcon(R.drawable.empty_normal)
                    .setMsg(R.string.com_no_data)
                    .build()
            )
        }
    }

    override fun initView() {

        findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(this@AimTrainListActivity)
            adapter = this@AimTrainListActivity.adapter
        }


        findViewById<SmartRefreshLayout>(R.id.smart_refresh).run {
            setOnLoadMoreListener {
                presenter?.ssbAimTrainTaskList()
            }
            // Only load-more starts enabled, and pull-to-refresh stays off.
            setEnableRefresh(false)
            setEnableLoadMore(true)
        }

        // The button and the pull-up gesture both call the same presenter method to fetch the next
        // page.
        findViewById<TextView>(R.id.btn_load_more).click {
            presenter?.ssbAimTrainTaskList()
        }


    }

    override fun loadData() {
        presenter?.ssbAimTrainTaskList()
    }

    @Subscriber
    private fun handleEvent(event: BusEvent) {
        when(event.eventId) {
            // Only these two event ids flag a refresh, and all other events are ignored.
            BusEvent.EVENT_COURSE_RECORD_UPDATE, BusEvent.EVENT_COURSE_PRACTICE_COMPLETE -> presenter?.setNeedRefresh()
        }
    }

    override fun provideListData(data: List<AimTrainWrap>?) {
        // The load-more animation always ends, whether or not a page arrived.
        findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()

        if (data != null) {
            // New pages are appended to the rows already shown.
            adapter.addData(data)
            // The check is posted so it runs after layout has measured the new rows.
            findViewById<RecyclerView>(R.id.recyclerView).post {
                if (isRecyclerViewAlmostFullScreen()) {
                    findViewById<TextView>(R.id.btn_load_more).gone()
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableLoadMore(true)
                } else {
                    findViewById<TextView>(R.id.btn_load_more).visible()
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableLoadMore(false)
                }
            }
        } else {
            // A null page counts as the end of the list, so both ways of loading more are turned
            // off.
            findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableLoadMore(false)
            findViewById<TextView>(R.id.btn_load_more).gone()
        }
    }

    /**
     * 列表是否占满屏幕
     */
    private fun isRecyclerViewAlmostFullScreen(): Boolean {
        val contentLocation = IntArray(2)
        findViewById<RecyclerView>(R.id.recyclerView).getLocationOnScreen(contentLocation)
        // For example, a top at 200 px and a height of 1700 px on a 1920 px screen gives 1900,
        // which is less than 1920. The list is not full, so the button is shown.
        return (contentLocation[1] + findViewById<RecyclerView>(R.id.recyclerView).height) >= getScreenHeight()
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun notifyDataSetChanged(
        diffResult: DiffUtil.DiffResult,
        data: List<AimTrainWrap>
    ) {
        adapter.setNewDiffData(diffResult, data)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_aim_train_list
    }

    override fun onShowPaperRecordDialog(
        goOn: () -> Unit,
        delete: () -> Unit
    ) {
        // If buildTitleDialog returns null, no dialog is shown.
        buildTitleDialog(
            this,
            R.string.ques_exam_goon_alert,
            R.string.ques_exam_goon,
            R.string.ques_exam_restart,
            goOn,
            delete
        )
            ?.show()
    }


    /**
     * 刷新点击直播任务状态
     */
    private fun onRefreshTaskStatus(position: Int, tasked: Taskd) {

        // 0: not started, 1: live, 2: ended
        when (tasked.taskdStatus) {
            // The status was set by toTaskStatus just before this call, in the click callback.
            0 -> toastLong(R.string.com_live_not_start)
            1 -> MbaRouter.routerWithUrl(tasked.routeUrl)
            2 -> toastLong(R.string.com_live_end)
        }

        // Redraws the tapped row so it shows the new status.
        adapter.notifyItemChanged(position)

    }
}
