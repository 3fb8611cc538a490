/*
 * Shows the user's unfinished downloads, lets them pause or resume one task or all tasks, select
 * and delete tasks in an edit mode, and pick how many download threads run. The presenter delivers
 * the list through provideDownloadBeans, and the download manager's Observer callbacks (onWait,
 * onStart, onProgress, onPause, onFinish, onError, onDeleteAll) then update the matching
 * MbaDownloadBean by taskId and refresh its row. All views and callbacks share the adapter's data
 * list, each bean's check flag and its downloadState (1 downloading, 2 waiting, 3 paused, 5
 * error). Starting downloads on mobile data is gated by the "no_wifi_download" preference, which a
 * confirmation dialog sets. The observer is registered in onCreate and removed in finish and in
 * onDestroy; the network subscription is removed in onDestroy.
 */
package com.elrelio.logic.module.mine.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.elneren.common.ext.gone
import com.elneren.common.ext.color
import com.elneren.common.ext.highLightKeyword
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.visible
import com.elneren.common.util.SPUtils
import com.elneren.common.util.click
import com.elneren.common.util.dp2px
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.common.ui.dialog.MsgDialogAction
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.common.ui.titlebar.TitleRightClickListener
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.adapter.DownloadThreadAdapter
import com.elrelio.logic.module.mine.adapter.DownloadThreadCount
import com.elrelio.logic.module.mine.adapter.DownloadingSectionAdapter
import com.elrelio.logic.module.mine.constracts.DownloadingPresenter
import com.elrelio.logic.module.mine.constracts.DownloadingView
import com.elrelio.logic.sys.GridSpacingItemDecoration
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.dialog.ChooseListDialog
import com.elrelio.logic.sys.network.ConnectType
import com.elrelio.logic.sys.network.NetConnectManager
import com.elrelio.logic.sys.network.isCurMobile
import com.elrelio.logic.sys.network.isCurNetConnected
import com.elrelio.logic.sys.network.isMobile
import com.elrelio.logic.sys.vodDownload.DownloadTask
import com.elrelio.logic.sys.vodDownload.MbaDownloadBean
import com.elrelio.logic.sys.vodDownload.MbaDownloadHelper
import com.elrelio.logic.sys.vodDownload.MbaDownloadManager
import com.elrelio.logic.sys.vodDownload.Observer
import kotlinx.android.synthetic.main.activity_downloading.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.simple.eventbus.Subscriber
import per.goweii.anylayer.Layer

class DownloadingActivity : BaseMvpActivity<DownloadingPresenter>(), DownloadingView, Observer {

    /**
     * Source of truth for the rows; every download callback finds its row by comparing taskId
     * against this adapter's data. Created in initRV, so it stays null until initView has run.
     */
    internal var downloadingSectionAdapter: DownloadingSectionAdapter? = null

    /**
     * 线程选择对话框
     */
    private var downloadThreadAdapter: DownloadThreadAdapter? = null
    /**
     * Unlike the adapter, the dialog is rebuilt every time the selector opens.
     */
    private var downloadThreadDialog: ChooseListDialog? = null
    companion object {
        /**
         * When onActivityResult gets this code with RESULT_OK, it re-reads the thread count from
         * UserController and applies it to the download pool.
         */
        const val REQUEST_CODE_COUNT = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Connection changes are forwarded to onChangeNetWork, which reacts only to mobile
        // connections.
        NetConnectManager.subscribeNetWorkChange(this) { connected, type -> onChangeNetWork(connected, type) }
        // Registers this screen as the Observer that receives the task callbacks below;
        // removeTaskObserver in finish undoes this.
        MbaDownloadManager.get().subjectTask(this)
    }

    override fun providePresenter(): DownloadingPresenter {
        return DownloadingPresenter(this)
    }

    override fun initView() {
        initRV()

        title_bar.setTitleBackListener(object : TitleBackListener {
            override fun onBack() {
                finish()
            }
        })

        cb_index_check.setOnCheckedChangeListener(this.checkedListener)

        title_bar.setTitleRightClickListener(object : TitleRightClickListener {
            override fun onRightTitleClick() {
                // Edit mode is flipped before the empty check, so entering edit mode on an empty
                // list returns without changing the title or showing the delete bar.
                downloadingSectionAdapter?.editMode = !downloadingSectionAdapter?.editMode!!
                //编辑模式，没数据不能编辑
                if (downloadingSectionAdapter?.editMode!!) {
                    if (downloadingSectionAdapter?.data!!.isEmpty()) {
                        return
                    }
                    title_bar.setRightTitle(getString(R.string.com_cancel))
                    rl_delete.visible()
                } else {
                    title_bar.setRightTitle(getString(R.string.com_edit))
                    rl_delete.gone()
                }
                // Every toggle clears all selections so neither mode keeps a stale selection.
                downloadingSectionAdapter?.data?.forEach {
                    it.check = false
                }
                downloadingSectionAdapter?.notifyItemRangeChanged(0, downloadingSectionAdapter?.data!!.size)
                // If the box was checked, this change fires checkedListener, which clears the
                // checks again and disables the delete button; otherwise it is disabled here.
                cb_index_check.isChecked = false
                tv_download_delete.isEnabled = false
            }
        })

        rl_all_start.click {
            // The label doubles as the state: switchPauseBtn shows the pause-all text while any
            // row is in state 1, so matching it chooses between pause-all and resume-all.
            if (tv_all_start.text == resources.getString(R.string.download_all_pause)) {
                MbaDownloadManager.get().pauseTaskAll()
            } else {
                if (!isCurNetConnected()) {
                    toastShort(R.string.com_network_error)
                    return@click
                }
                // On mobile data, resume-all runs only once the user has accepted the
                // no_wifi_download preference; otherwise noWifiAlert asks first and resumes on
                // confirmation.
                if (isCurMobile() && !SPUtils.getInstance().getBoolean("no_wifi_download", false)) {
                    noWifiAlert()
                    return@click
                } else {
                    MbaDownloadManager.get().resumeTaskAll()
                }

            }
        }

        // Formats the current thread count into the label and colors that number with the theme
        // color.
        tv_thread_count.text = getString(R.string.download_thread_count, UserController.maxDownloadThread()).highLightKeyword(UserController.maxDownloadThread().toString(), this.color(R.color.mba_theme_normal_color))
        tv_thread_count.click {
            setupOptionBottomDialog()
        }
        tv_plus_buy.click {
            internalStartActivity(this@DownloadingActivity, PlusCenterActivity::class.java)
        }
        tv_download_delete.click {
            var msgDialog: MessageDialog? = null
            // The variable is declared before it is assigned so the confirm and cancel callbacks
            // can dismiss their own dialog.
            msgDialog = MessageDialog(this)
                .setMsg(resources.getString(R.string.com_delete_alert))
                .onConform {
                    // Only checked rows are sent for removal. onDeleteAll later drops them from
                    // the list and hides the loading dialog shown here.
                    val deleteBeans = downloadingSectionAdapter?.data?.filter {
                        it.check
                    }
                    deleteBeans?.let {
                        MbaDownloadManager.get().removeTasks(it.map { task -> task.taskId })
                    }
                    msgDialog?.dismiss()
                    showLoadingDialog()
                }
                .onCancel {
                    msgDialog?.dismiss()
                }
                .build()
            msgDialog?.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so the plus banner reflects a membership change made on another
        // screen.
        ly_plus.visibility = if (UserController.loadUserProfile().plusUser.plusUser) View.GONE else View.VISIBLE
    }

    override fun loadData() {
        // The presenter returns the list through provideDownloadBeans; the storage figure is
        // refreshed separately by refreshFileSize.
        presenter?.downloadingList()
        refreshFileSize()
    }

    override fun finish() {
        // The observer is removed as soon as the screen starts closing, so no task callback
        // reaches its views after that.
        MbaDownloadManager.get().removeTaskObserver(this)

        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        NetConnectManager.unSubscribeNetWorkChange(this)
        MbaDownloadManager.get().removeTaskObserver(this)
    }

    /**
     * A fresh list always leaves edit mode and resets the right title. The bottom controller is
     * hidden when there are no tasks.
     */
    override fun provideDownloadBeans(t: List<MbaDownloadBean>) {
        hideLoadingDialog()
        downloadingSectionAdapter?.editMode = false
        downloadingSectionAdapter?.setNewData(t)
        title_bar.setRightTitle(getString(R.string.com_edit))

        if (t.isEmpty()) {
            ly_download_controller.visibility = View.GONE
        } else {
            ly_download_controller.visibility = View.VISIBLE
        }
        switchPauseBtn()
    }

    override fun provideStorageSpaceInfo(format: String) {
        tv_storage_space.text = format
    }

    @Subscriber
    fun subscribeEvent(bus: BusEvent) {
        bus.eventId?.let { eventId ->
            if (eventId == BusEvent.EVENT_UPDATE_USER_PROFILE) {
                downloadThreadAdapter?.isVip(UserController.isPlusMember())
            }
        }
    }

    override fun provideViewRes() = R.layout.activity_downloading

    override fun useEventBus() = true

    /**
     * Only mobile connections matter here. If the presenter returns false, tasks are paused
     * through ifMobileNetPause and the user is asked. A null presenter yields null, not false, so
     * in that case nothing happens.
     */
    private val onChangeNetWork = { connected: Boolean, type: ConnectType ->
        if (type.isMobile()) {
            val hasNoWifiTip = presenter?.checkMobileCanDownLoad()
            if (hasNoWifiTip == false) {
                MbaDownloadManager.get().ifMobileNetPause()
                noWifiAlert()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_COUNT && resultCode == Activity.RESULT_OK) {
            // The new count is applied to the running pool, not only to the label.
            MbaDownloadManager.get().setCorePoolSize(UserController.maxDownloadThread())
            tv_thread_count.text = getString(
                R.string.download_thread_count,
                UserController.maxDownloadThread()
            )
        }
    }

    private fun checkSelectedState() {
        // downloadDelete starts true only for a non-empty list and turns false at the first
        // unchecked row, so it means "all checked". Despite its name, unselected becomes true when
        // any row is checked, and that enables delete. Example: three rows with two checked give
        // false and true, so delete is enabled and the select-all box is cleared.
        var downloadDelete = downloadingSectionAdapter?.data?.isNotEmpty()
        var unselected = false
        downloadingSectionAdapter?.data?.forEach {
            if (it.check.not()) {
                downloadDelete = false
            }

            if (it.check) {
                unselected = true
            }
        }
        tv_download_delete.isEnabled = unselected

        // The listener is detached while the box is synced, because otherwise checkedListener
        // would run and overwrite every row's check with the box's value.
        cb_index_check.setOnCheckedChangeListener(null)
        cb_index_check.isChecked = downloadDelete == true
        cb_index_check.setOnCheckedChangeListener(checkedListener)
    }

    /**
     * 全选监听事件
     */
    private val checkedListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        if (isChecked) {
            // Select-all writes the box's state into every row, so toggling it discards any
            // partial selection.
            downloadingSectionAdapter?.data?.forEach {
                it.check = true
            }
        }
        if (isChecked.not()) {
            downloadingSectionAdapter?.data?.forEach {
                it.check = false
            }
        }
        // With no rows checked, delete is disabled; with all rows checked, it is enabled.
        tv_download_delete.isEnabled = isChecked
        downloadingSectionAdapter?.notifyItemRangeChanged(0, downloadingSectionAdapter?.data!!.size)
    }

    /**
     * Any single row in state 1 is enough to switch the bulk button to pause-all.
     */
    private fun hasLoading(): Boolean {
        // 下载状态 1：下载中
        return (downloadingSectionAdapter?.data?.count { it.downloadState == 1 } ?: 0) > 0
    }

    /**
     * The safe calls let the download callbacks update the button even if the view is unavailable.
     */
    private fun switchPauseBtn() {
        if (hasLoading()) {
            tv_all_start?.text = getString(R.string.download_all_pause)
            tv_all_start?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.download_all_pause, 0)

        } else {
            tv_all_start?.text = getString(R.string.download_all_start)
            tv_all_start?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.download_all_play, 0)
        }
    }

    private fun initRV() {
        rv_downloading.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        downloadingSectionAdapter = DownloadingSectionAdapter(null)
        rv_downloading.adapter = downloadingSectionAdapter
        // This binding lets the adapter attach the empty view set at the end of this method.
        downloadingSectionAdapter?.bindToRecyclerView(rv_downloading)
        (rv_downloading.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        downloadingSectionAdapter?.setOnItemClickListener { adapter, _, position ->
            if (position > -1 && position < adapter.data.size) {
                val item = adapter.getItem(position)
                (item as? MbaDownloadBean)?.let {
                    val editMode = (adapter as DownloadingSectionAdapter).editMode

                    // In edit mode a tap only toggles selection and re-syncs the select-all box
                    // and the delete button.
                    if (editMode) {
                        it.check = !it.check
                        adapter.notifyItemChanged(position)
                        //判断是否全选
                        checkSelectedState()
                    }

                    if (editMode.not()) {
                        // A row in state 1 is paused. Any other state (waiting, paused or error)
                        // goes through resumeDownload, which applies the network checks.
                        val pause = it.downloadState == 1
                        if (pause) {
                            MbaDownloadManager.get().pause(it.taskId)
                        }

                        if (pause.not()) {
                            resumeDownload(it.taskId)
                        }
                    }
                }

            }
        }
        // Shown by the adapter when the list is empty, including after the last task finishes or
        // is deleted.
        downloadingSectionAdapter?.emptyView = ComEmptyView.EmptyViewBuilder(this).setMsg(R.string.com_no_download).build()
        // Adds a one-column decoration that puts a 1dp gap between rows.
        rv_downloading.addItemDecoration(GridSpacingItemDecoration(1, dp2px(1F), false))
    }

    override fun onWait(task: DownloadTask) {
        downloadingSectionAdapter?.data?.forEachIndexed { index, mbaDownloadBean ->
            if (mbaDownloadBean.taskId == task.taskId()) {
                // 2：等待中
                mbaDownloadBean.downloadState = 2
                // Only the matching row is redrawn, but the bulk button is re-evaluated because a
                // waiting task no longer counts as downloading.
                downloadingSectionAdapter?.notifyItemChanged(index)
            }
        }
        switchPauseBtn()
    }

    override fun onStart(task: DownloadTask) {
        downloadingSectionAdapter?.data?.forEachIndexed { index, mbaDownloadBean ->
            if (mbaDownloadBean.taskId == task.taskId()) {
                // The total size is taken when the task starts, so the row can show progress
                // against it. The whole list is then redrawn.
                mbaDownloadBean.fileSize = task.totalFileSize()
                mbaDownloadBean.downloadState = 1
            }
        }
        downloadingSectionAdapter?.notifyDataSetChanged()
        switchPauseBtn()
    }

    override fun onProgress(task: DownloadTask) {
        downloadingSectionAdapter?.data?.forEachIndexed { index, mbaDownloadBean ->
            if (mbaDownloadBean.taskId == task.taskId()) {
                // Only the matching row is redrawn on each progress tick; the bulk button is not
                // re-evaluated here.
                mbaDownloadBean.downloadSize = task.downloadSize()
                mbaDownloadBean.downloadState = 1
                downloadingSectionAdapter?.notifyItemChanged(index)
            }
        }
    }

    override fun onPause(task: DownloadTask) {
        downloadingSectionAdapter?.data?.forEachIndexed { _, mbaDownloadBean ->
            if (mbaDownloadBean.taskId == task.taskId()) {
                // 3：已暂停
                mbaDownloadBean.downloadState = 3
            }
        }

        // A paused task may have been the last one in state 1, so the bulk button is recomputed.
        downloadingSectionAdapter?.notifyDataSetChanged()
        switchPauseBtn()
    }

    override fun onFinish(task: DownloadTask) {
        downloadingSectionAdapter?.data?.let {
            // The loop runs backward so removing index i does not shift indices still to be
            // visited. Example: matches at 1 and 3 are removed as 3 and then 1, and both indices
            // stay valid.
            for (i in it.size - 1 downTo 0) {
                val bean = it[i]
                if (bean.taskId == task.taskId()) {
                    downloadingSectionAdapter?.remove(i)
                }
            }
        }

        switchPauseBtn()
        // A finished task changes the downloaded size on disk, so the storage info is recomputed.
        refreshFileSize()
    }

    override fun onError(taskId: DownloadTask, msg: String) {
        downloadingSectionAdapter?.data?.forEachIndexed { _, mbaDownloadBean ->
            if (mbaDownloadBean.taskId == taskId.taskId()) {
                // 5：下载出错
                mbaDownloadBean.downloadState = 5
            }
        }
        // The error state is not 1, so the row counts as resumable, and a tap retries it through
        // resumeDownload.
        downloadingSectionAdapter?.notifyDataSetChanged()
        switchPauseBtn()
    }

    override fun onDeleted(taskId: DownloadTask) {

    }

    override fun onDeleteAll() {
        hideLoadingDialog()
        // This relies on the check flags set before the delete action; hideEditView then clears
        // whatever flags remain.
        downloadingSectionAdapter?.data?.removeAll {
            it.check
        }
        downloadingSectionAdapter?.notifyDataSetChanged()
        hideEditView()
    }

    private fun hideEditView() {

        // This is shared by onDeleteAll and the thread dialog, so both leave edit mode the same
        // way.
        downloadingSectionAdapter?.editMode = false
        title_bar?.setRightTitle(getString(R.string.com_edit))
        downloadingSectionAdapter?.run{
            data.forEach {
                it.check = false
            }
            notifyItemRangeChanged(0, downloadingSectionAdapter?.data!!.size)
        }
        rl_delete?.gone()
    }

    /**
     * The coroutine is tied to the activity lifecycle, so it is cancelled when the screen is
     * destroyed. The byte count is handed to the presenter.
     */
    private fun refreshFileSize(): Job = lifecycleScope.launch(Dispatchers.Main) {
        val fileSize: Long = MbaDownloadHelper.fetchDownloadFileSize()
        presenter?.storageSpace(fileSize)
    }

    internal fun resumeDownload(taskId: String) {
        if (!isCurNetConnected()) {
            toastShort(R.string.com_network_error)
            return
        }
        // On confirmation the preference is stored and the method calls itself. The second pass
        // clears the mobile check and resumes the task. Cancel leaves the task as it was.
        if (isCurMobile() && !SPUtils.getInstance().getBoolean("no_wifi_download", false)) {
            var msgDialog: MessageDialog? = null
            msgDialog = MessageDialog(this)
                .setMsg(resources.getString(R.string.download_no_wifi_tip))
                .addAction(object : MsgDialogAction {
                    override fun conformAction() {
                        SPUtils.getInstance().put("no_wifi_download", true)
                        msgDialog?.dismiss()
                        resumeDownload(taskId)
                    }

                    override fun cancelAction() {
                        msgDialog?.dismiss()
                    }

                })
                .build()
            msgDialog?.show()
        } else {
            MbaDownloadManager.get().resume(taskId)
        }
    }

    /**
     * Confirming stores the preference and resumes tasks through ifWifiOrMobileNetResume;
     * declining leaves the paused tasks alone.
     */
    override fun noWifiAlert() {
        var msgDialog: MessageDialog? = null
        msgDialog = MessageDialog(this)
            .setMsg(resources.getString(R.string.download_no_wifi_tip))
            .addAction(object : MsgDialogAction {
                override fun conformAction() {
                    SPUtils.getInstance().put("no_wifi_download", true)
                    msgDialog?.dismiss()
                    MbaDownloadManager.get().ifWifiOrMobileNetResume()
                }

                override fun cancelAction() {
                    msgDialog?.dismiss()
                }

            })
            .build()
        msgDialog?.show()
    }

    private fun setupOptionBottomDialog() {
        if (downloadThreadAdapter == null) {
            // The options are one, two or three threads. The adapter receives the plus state so it
            // can mark the higher counts.
            val options = ArrayList<DownloadThreadCount>()
            options.add(DownloadThreadCount(getString(R.string.download_count_1), 1))
            options.add(DownloadThreadCount(getString(R.string.download_count_2), 2))
            options.add(DownloadThreadCount(getString(R.string.download_count_3), 3))

            downloadThreadAdapter = DownloadThreadAdapter(UserController.isPlusMember(), options)
        }

        downloadThreadDialog = ChooseListDialog(this)
            .setTitle(getString(R.string.download_count_tip))
            .setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
            .setAdapter(downloadThreadAdapter!!)
            .build()

        downloadThreadDialog?.onShowListener(object : Layer.OnShowListener {
            override fun onShowing(layer: Layer) {}

            override fun onShown(layer: Layer) {
                // Opening the selector exits edit mode, so no selection survives behind the
                // dialog.
                hideEditView()
            }
        })
        downloadThreadDialog?.show()

        // The listener is reattached on every open because the adapter is reused across dialogs.
        downloadThreadAdapter?.setOnItemClickListener { adapter, _, position ->
            downloadThreadDialog?.dismiss()
            val count = adapter.data[position] as DownloadThreadCount
            // Counts other than 1 need plus membership. Example: a non-plus user who picks 3 is
            // sent to PlusCenterActivity and nothing changes, while picking 1 saves the count,
            // resizes the pool and updates the label.
            if (count.count != 1 && !UserController.loadUserProfile().plusUser.plusUser) {
                internalStartActivity(this@DownloadingActivity, PlusCenterActivity::class.java)
            } else {
                UserController.setMaxDownloadThread(count.count)
                MbaDownloadManager.get().setCorePoolSize(count.count)

                tv_thread_count.text = getString(R.string.download_thread_count, UserController.maxDownloadThread())
            }
        }
    }
}
