/*
 * Shows a task list for one template and date, choosing between two adapters: when the major flag
 * is set it fills OptionTaskAdapter through presenter.dailyTask, otherwise OptionTaskV3Adapter
 * through dailyTaskV3, and the presenter returns rows via provideTask or provideTaskV3. loadData
 * reads the major flag that parseParam copies into the presenter, so parseParam has to run first.
 * Item clicks either call the presenter directly or set isRefresh, which reloads the list on the
 * next onResume. Matching bus events and refreshData also reload it.
 */
package com.elrelio.logic.module.study.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.util.toastLong
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.study.adapter.OptionTaskAdapter
import com.elrelio.logic.module.study.adapter.OptionTaskV3Adapter
import com.elrelio.logic.module.study.constracts.StudyOptionTaskPresenter
import com.elrelio.logic.module.study.constracts.StudyOptionTaskView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.ext.buildTitleDialog
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.Taskd
import com.misalix.router.getToMbaUri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.simple.eventbus.Subscriber

/**
 * 限时任务
 */
class StudyOptionTaskActivity : BaseMvpActivity<StudyOptionTaskPresenter>(), StudyOptionTaskView {

    override fun providePresenter(): StudyOptionTaskPresenter = StudyOptionTaskPresenter(this)

    override fun provideViewRes(): Int = R.layout.activity_insist_option_task

    companion object {

        /**
         * These keys are used both for the intent extras written by start and for the router uri
         * query parameters read in parseParam.
         */
        private val ROLE = "role"
        private val DATE = "date"
        private val IS_MAJOR = "is_major"

        /**
         * 限时任务
         * @param context 上下文
         * @param role 模板ID
         * @param date 时间
         * @param isMajor 是否主修班 true 主修班
         */

        fun start(context: Context, role: String?, date: String?, isMajor: Boolean = false) {
            val intent = Intent(context, StudyOptionTaskActivity::class.java)
            intent.putExtra(ROLE, role)
            intent.putExtra(DATE, date)
            intent.putExtra(IS_MAJOR, isMajor)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        // Only the layout manager is set here, because the adapter depends on the major flag and
        // is attached in loadData.
        findViewById<RecyclerView>(R.id.recycler_task).layoutManager = LinearLayoutManager(this)
    }

    // Parameters come from the router uri when present, otherwise from the intent extras
    override fun parseParam() {
        super.parseParam()
        presenter?.let { presenter ->
            val uri: Uri? = intent.getToMbaUri()
            // A router uri, when present, replaces the intent extras entirely. For example, a
            // query of is_major=true gives true even if the extra says false. With no uri and no
            // extra the flag falls back to false.
            val isMajor: Boolean? = if (uri == null) {
                intent?.getBooleanExtra(IS_MAJOR, false)
            } else {
                uri.getBooleanQueryParameter(IS_MAJOR, false)
            }
            presenter.isMajor = isMajor ?: false
        }
        presenter?.let { presenter ->
            val uri: Uri? = intent.getToMbaUri()
            val role: String? = if (uri == null) {
                intent?.getStringExtra(ROLE)
            } else {
                uri.getQueryParameter(ROLE)
            }
            // A missing role or date is stored as an empty string, so the presenter never receives
            // null.
            presenter.dxRole = role ?: ""
        }
        presenter?.let { presenter ->
            val uri: Uri? = intent.getToMbaUri()
            val date: String? = if (uri == null) {
                intent?.getStringExtra(DATE)
            } else {
                uri.getQueryParameter(DATE)
            }
            presenter.date = date ?: ""
        }
    }

    override fun loadData() {
        val isMajor = presenter?.isMajor ?: false
        // The flag picks both the adapter and the request, so the adapter on screen always matches
        // the provide method the presenter answers with.
        if (isMajor) {
            findViewById<RecyclerView>(R.id.recycler_task).adapter = optionTaskAdapter
            presenter?.dailyTask()
        } else {
            findViewById<RecyclerView>(R.id.recycler_task).adapter = optionTaskV3Adapter
            presenter?.dailyTaskV3()
        }
    }

    /**
     * Datum items are finished by id converted to Int. Live items with a sectionId fetch their
     * live type, update their status and go through onRefreshTaskStatus, while live items without
     * one do nothing. Any other click marks the list for reload when the screen resumes.
     */
    private val optionTaskAdapter = OptionTaskAdapter().apply {
        onTaskClick = { item, position ->
            if (item.isDatum) {
                presenter?.datumFinish(item.id.toInt())
            } else if (item.isLive) {
                item.sectionId?.let { sectionId ->
                    presenter?.fetchLiveTypeBySectionId(sectionId.toLong()) { liveStatus ->
                        item.toTaskStatus(liveStatus)
                        onRefreshTaskStatus(position, item)
                    }
                }
            } else {
                isRefresh = true
            }
        }
        onPaperClick = { paperId, analysis ->
            presenter?.queryPaperRecords(paperId, analysis)
        }
    }

    override fun provideTask(data: List<MultiItemEntity>) {
        optionTaskAdapter.setNewData(data)
    }

    private val optionTaskV3Adapter = OptionTaskV3Adapter().apply {
        // Unlike the major adapter, this one has no live branch and passes the id unchanged.
        onTaskClick = { item ->
            if (item.isDatum) {
                presenter?.datumFinish(item.id)
            } else {
                isRefresh = true
            }
        }
        onPaperClick = { url, isParse ->
            presenter?.queryPaperRecords(url, isParse)
        }
    }

    override fun provideTaskV3(data: List<MultiItemEntity>) {
        optionTaskV3Adapter.setNewData(data)
    }

    @Subscriber
    private fun handleEvent(event: BusEvent) {
        when (event.eventId) {
            // For these three event ids, the list reloads after waiting one second on the IO
            // dispatcher. launchWhenStarted holds the work while the activity is not started.
            BusEvent.EVENT_COURSE_RECORD_UPDATE, BusEvent.EVENT_COURSE_PRACTICE_COMPLETE, BusEvent.EVENT_EXAM_SUBMIT_SUCCESS -> {
                lifecycleScope.launchWhenStarted {
                    withContext(Dispatchers.IO) {
                        delay(1000)
                    }
                    loadData()
                }
            }
        }
    }

    override fun useEventBus(): Boolean = true

    /**
     * The flag is cleared before loadData, so one click leads to exactly one reload.
     */
    private var isRefresh = false

    override fun onResume() {
        super.onResume()
        if (isRefresh) {
            isRefresh = false
            loadData()
        }
    }

    override fun refreshData() {
        loadData()
    }

    override fun onShowPaperRecordDialog(goOn: () -> Unit, delete: () -> Unit) {
        // The first lambda runs goOn and the trailing lambda runs delete. If the builder returns
        // null, no dialog is shown.
        buildTitleDialog(
            this,
            R.string.ques_exam_goon_alert,
            R.string.ques_exam_goon,
            R.string.ques_exam_restart, { goOn() }) {
            delete.invoke()
        }?.show()
    }

    /**
     * Statuses outside 0 to 2 show nothing, but the row is still redrawn. The redraw always goes
     * to optionTaskAdapter, the adapter used for the major list.
     */
    fun onRefreshTaskStatus(position: Int, tasked: Taskd) {
        when (tasked.taskdStatus) {
            0 -> {
                // A taskdType of 4098 switches which not-started message is shown.
                if (tasked.taskdType == 4098) {
                    toastLong(R.string.study_1v1_contact_teacher_up_class)
                    // The class teacher's WeChat card of this plan, to arrange the 1v1 class.
                    ContactTeacherActivity.start(this, tasked.dxRole)
                } else {
                    toastLong(R.string.live_not_start)
                }
            }
            1 -> {
                MbaRouter.routerWithUrl(tasked.routeUrl)
            }
            2 -> {
                toastLong(R.string.live_yet_end)
            }
        }

        optionTaskAdapter.notifyItemChanged(position)
    }
}
