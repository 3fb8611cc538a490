/*
 * Lets the user tick sections of a course outline to download, pick a video quality, and either
 * start the downloads or open the download manager. Checkbox and row taps change the downloadCheck
 * flags on the adapter items, then hand the whole adapter list to the presenter. The presenter
 * answers through changeCheckState, refreshAdapter and refreshAllCheckView, which keep the
 * select-all box and the main button in step. Download progress and event-bus notices about
 * deleted sections are also sent to the presenter with the current adapter data. The main button
 * starts downloads or opens the manager, depending on its current text.
 */
package com.elrelio.logic.module.course.ui

import android.content.Context
import android.os.Bundle
import android.widget.CheckBox

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.isNull
import com.elneren.common.ext.isTrue
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.click
import com.elneren.common.util.logD
import com.elneren.common.util.SPUtils
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.common.ui.dialog.MsgDialogAction
import com.elrelio.common.ui.titlebar.CommonTitleBar
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.CourseDownloadIndexAdapter
import com.elrelio.logic.module.course.adapter.DownloadQuality
import com.elrelio.logic.module.course.adapter.DownloadQulityAdapter
import com.elrelio.logic.module.course.constracts.CourseDownloadPresenter
import com.elrelio.logic.module.course.constracts.CourseDownloadView
import com.elrelio.logic.module.mine.ui.DownloadManagerActivity
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.dialog.ChooseListDialog
import com.elrelio.logic.sys.network.isCurMobile
import com.elrelio.logic.sys.network.isCurNetConnected
import com.elrelio.logic.sys.vodDownload.DefaultDownloadObserver
import com.elrelio.logic.sys.vodDownload.DownloadTask
import com.elrelio.logic.sys.vodDownload.MbaDownloadManager
import com.elrelio.service_lib.api.bean.CourseChapter
import com.elrelio.service_lib.api.bean.CourseStage
import com.elrelio.service_lib.api.bean.ITEM_TYPE_LEVEL_SECTION
import com.elrelio.service_lib.api.bean.Section

import kotlinx.android.synthetic.main.activity_course_down_load.*

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class CourseDownloadActivity : BaseMvpActivity<CourseDownloadPresenter>(), CourseDownloadView {

    companion object {
        /**
         * Puts the course id under the literal key "course_id" and the two flags under the
         * constant keys below; parseParam later passes the whole intent to the presenter.
         */
        fun start(
            context: Context,
            courseId: String,
            isMyDownload: Boolean,
            hasPaid: Boolean
        ) {
            internalStartActivity(
                context,
                CourseDownloadActivity::class.java,
                Pair("course_id", courseId),
                Pair(PARAM_MY_DOWNLOAD, isMyDownload),
                Pair(PARAM_HAS_PAID, hasPaid)
            )
        }

        const val PARAM_MY_DOWNLOAD = "my_download_flag"
        const val PARAM_HAS_PAID = "has_paid"
    }

    /**
     * Built on first use without locking, since it is only touched from UI callbacks on the main
     * thread; the empty view appears whenever the data list is empty.
     */
    private val courseIndexAdapter by lazy(mode = LazyThreadSafetyMode.NONE) {
        CourseDownloadIndexAdapter().apply {
            emptyView = ComEmptyView.EmptyViewBuilder(this@CourseDownloadActivity)
                .setCenterInParentOffset()
                .setIcon(R.drawable.empty_download_seletor)
                .setMsg(R.string.com_no_data)
                .build()
        }
    }


    override fun parseParam() {
        presenter?.parseParam(intent)
    }

    override fun initView() {
        title_bar.setTitleBackListener(object : TitleBackListener {
            override fun onBack() {
                finish()
            }
        })
        // By the time the click listener runs, the CheckBox has already toggled, so unchecked
        // means the user just cleared select-all; the label then shows the action the next tap
        // would perform.
        cb_index_check.setOnClickListener {
            if (!cb_index_check.isChecked) {
                presenter?.allNotCheck(courseIndexAdapter.data)
                cb_index_check.text = getString(R.string.com_all_select)

            } else {
                cb_index_check.text = getString(R.string.com_cancel)
                presenter?.allCheck(courseIndexAdapter.data)
            }
        }
        tv_sharpness.click {
            setupOptionBottomDialog()
        }
        // Whether this is a download or a manager tap depends only on the button text set by
        // setDownloadView.
        tv_download_man.click {
            if (isDownloadButton()) {
                if (!isCurNetConnected()) {
                    toastShort(R.string.com_network_error)
                    return@click
                }
                // On mobile data the confirmation dialog appears until the user accepts once;
                // acceptance is stored under "no_wifi_download", so later downloads on mobile
                // start straight away.
                if (isCurMobile() && !SPUtils.getInstance().getBoolean("no_wifi_download", false)
                ) {
                    noWifiAlert()
                } else {
                    presenter?.doDownload(courseIndexAdapter.data)
                }
            } else {
                managerDownload()
            }
        }
        // Sets an initial button state before any data arrives: a disabled "download now" button,
        // or "download manager" on the my-download path.
        setDownloadView(false)
        initRV()
    }

    private fun noWifiAlert() {
        // Declared before it is assigned so that the action callbacks can capture the variable and
        // dismiss the dialog they belong to.
        var msgDialog: MessageDialog? = null
        msgDialog = MessageDialog(this).setMsg(resources.getString(R.string.download_no_wifi_tip))
            .addAction(object : MsgDialogAction {
                override fun conformAction() {
                    SPUtils.getInstance().put("no_wifi_download", true)
                    presenter?.doDownload(courseIndexAdapter.data)
                    msgDialog?.dismiss()
                }

                override fun cancelAction() {
                    msgDialog?.dismiss()
                }
            }).build()
        msgDialog?.show()
    }


    /**
     * Reuses a DownloadManagerActivity that is already in the activity stack through
     * finishToActivity, rather than stacking a second instance; otherwise it starts a new one.
     */
    override fun managerDownload() {
        val activity = ActivityUtils.findActivity(DownloadManagerActivity::class.java)
        if (activity != null) {
            ActivityUtils.finishToActivity(activity, false)
        } else {
            internalStartActivity(this, DownloadManagerActivity::class.java)
        }
    }

    /**
     * After the list is redrawn, the presenter re-evaluates the select-all state against the same
     * data.
     */
    override fun refreshAdapter(canDownload: Boolean) {
        setDownloadView(canDownload)
        courseIndexAdapter.notifyDataSetChanged()
        presenter?.checkAllState(courseIndexAdapter.data)
    }

    override fun refreshAllCheckView(canCheck: Boolean) {
        cb_index_check.isEnabled = canCheck
    }


    private fun initRV() {
        rv_course_index.layoutManager = LinearLayoutManager(this)
        rv_course_index.adapter = courseIndexAdapter
        // Only rows of type 19 react to a plain row tap; the tap toggles that section's check flag
        // unless canCheck() rejects it.
        courseIndexAdapter.setOnItemClickListener { adapter, view, position ->
            var item = courseIndexAdapter.data[position]
            // 19 is the section row type
            if (item.itemType == ITEM_TYPE_LEVEL_SECTION) {
                // The safe cast leaves any row that is not a Section untouched.
                val section = adapter.data[position] as? Section
                section?.let {
                    if (!section.canCheck()) {
                        return@setOnItemClickListener
                    }
                    section.downloadCheck = !section.downloadCheck
                    presenter?.inspectDownloadCheck(courseIndexAdapter.data, section)
                }
            }
        }
        courseIndexAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                // Ticking a stage cascades to every chapter and section under it. Sections that
                // fail canCheck() keep their old flag, while chapters and the stage itself always
                // take the checkbox value.
                R.id.cb_stage_check -> {
                    val stage = adapter.data[position] as? CourseStage
                    stage?.let {
                        val check = (view as CheckBox).isChecked
                        stage.chapterList.forEach {
                            it.sectionList.forEach { section ->
                                if (section.canCheck()) {
                                    section.downloadCheck = check
                                }
                            }
                            it.downloadCheck = check
                        }
                        stage.downloadCheck = check
                        presenter?.inspectDownloadCheck(courseIndexAdapter.data, stage)
                    }
                }
                // A section checkbox sets only its own flag; inspectDownloadCheck receives the
                // full list so parent rows can be reconciled.
                R.id.cb_section_check -> {
                    val section = adapter.data[position] as? Section
                    section?.let {
                        section.downloadCheck = (view as CheckBox).isChecked
                        presenter?.inspectDownloadCheck(courseIndexAdapter.data, section)
                    }
                }
                // Cascades to the chapter's sections, skipping those that fail canCheck(), then
                // sets the chapter flag whatever its children ended up with.
                R.id.cb_chapter_check -> {
                    val chapter = adapter.data[position] as? CourseChapter
                    chapter?.let {
                        val isChecked = (view as CheckBox).isChecked
                        chapter.sectionList.forEach {
                            if (it.canCheck()) {
                                it.downloadCheck = isChecked
                            }
                        }
                        chapter.downloadCheck = isChecked
                        presenter?.inspectDownloadCheck(courseIndexAdapter.data, chapter)
                    }
                }
            }
        }
    }

    /**
     * There are three outcomes. With canDownload true, the button is a blue, enabled "download
     * now". With canDownload false and isMyDownload() false, it is a grey, disabled "download
     * now". Otherwise it is a blue "download manager". A null presenter also falls into that last
     * branch.
     */
    private fun setDownloadView(canDownload: Boolean) {
        if (canDownload) {
            tv_download_man.isEnabled = true
            tv_download_man.setBackgroundResource(R.drawable.shape_blue_round_corner_btn_bg)
            tv_download_man.text = getString(R.string.download_now)
        }
        if (!canDownload) {
            if (presenter != null && !presenter!!.isMyDownload) {
                tv_download_man.isEnabled = false
                tv_download_man.text = getString(R.string.download_now)
                tv_download_man.setBackgroundResource(R.drawable.shape_gray_round_corner_btn_bg)
            } else {
                tv_download_man.isEnabled = true
                tv_download_man.text = getString(R.string.download_manager)
                tv_download_man.setBackgroundResource(R.drawable.shape_blue_round_corner_btn_bg)
            }
        }
    }

    /**
     * Called by the presenter after it recomputes the check state; the label mirrors the box so
     * that a checked box offers cancel. shouldNotify redraws rows whose flags the presenter may
     * have changed.
     */
    override fun changeCheckState(isCheckAll: Boolean, canDownload: Boolean, shouldNotify: Boolean) {
        cb_index_check.isChecked = isCheckAll
        if (isCheckAll) {
            cb_index_check.text = getString(R.string.com_cancel)
        } else {
            cb_index_check.text = getString(R.string.com_all_select)
        }
        if (shouldNotify) {
            courseIndexAdapter.notifyDataSetChanged()
        }
        setDownloadView(canDownload)
    }

    private fun isDownloadButton(): Boolean {
        // Compares the displayed text with the "download now" string, so this check and the labels
        // written in setDownloadView must stay the same resource.
        return tv_download_man.text == getString(R.string.download_now)
    }

    override fun onIndexEmpty() {

    }

    override fun loadData() {
        presenter?.courseIndex()
    }

    /**
     * The stage flag is set before the new data so rows bind with the right layout. Row 0 is
     * expanded first, then whatever now sits at position 1, which is row 0's first child when row
     * 0 has children.
     */
    override fun provideCourseIndex(courseIndexList: List<MultiItemEntity>, hasStage: Boolean) {
        courseIndexAdapter.setStageFlag(hasStage)
        courseIndexAdapter.setNewData(courseIndexList)
        courseIndexAdapter.expand(0, false, true)
        courseIndexAdapter.expand(1, false, true)
        presenter?.checkAllState(courseIndexAdapter.data)
    }

    /**
     * Event 109 is accepted but does nothing. Event 52 carries the ids of deleted downloads, cast
     * unchecked to ArrayList<Int> and handed to the presenter together with the current rows.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    private fun handleEvent(event: BusEvent) {
        when (event.eventId) {
            BusEvent.EVENT_REFRESH_DOWNLOAD_LIST -> {
            }
            // downloaded sections were deleted
            BusEvent.EVENT_DOWNLOAD_DELETE -> {
                logD("============= ${event.obg}")
                event.obg?.let {
                    @Suppress("UNCHECKED_CAST")
                    presenter?.deleteDownloadSectionNotify(
                        courseIndexAdapter.data,
                        it as ArrayList<Int>
                    )
                }
            }
        }
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_course_down_load
    }

    override fun providePresenter(): CourseDownloadPresenter {
        return CourseDownloadPresenter(this)
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * The dialog and its adapter are built on the first quality tap and reused afterwards;
     * currentQuality starts at 720 and marks the option shown as selected.
     */
    private var qualityDialog: ChooseListDialog? = null
    private var qualityAdapter: DownloadQulityAdapter? = null
    private var currentQuality: Int = 720

    /**
     * The option list is built once with 540, 720 and 1080 entries, flagging whichever matches
     * currentQuality; for example, with the default 720 only the middle option starts selected.
     */
    private fun setupOptionBottomDialog() {
        if (isNull(qualityAdapter)) {
            val optionList = ArrayList<DownloadQuality>()
            optionList.add(
                DownloadQuality(
                    getString(R.string.video_quality_normal),
                    540,
                    currentQuality == 540
                )
            )
            optionList.add(
                DownloadQuality(
                    getString(R.string.video_quality_hd),
                    720,
                    currentQuality == 720
                )
            )
            var extra: Int? = null
            // A null presenter makes hasFHD() null, which isTrue() treats as false, so the 1080
            // entry gets the vip badge in that case too.
            if (!(presenter?.hasFHD()).isTrue()) {
                extra = R.drawable.vip
            }
            optionList.add(
                DownloadQuality(
                    getString(R.string.video_quality_fhd),
                    1080,
                    currentQuality == 1080,
                    extra
                )
            )
            qualityAdapter = DownloadQulityAdapter(optionList)
        }
        // Only the first call builds the dialog, shows it and attaches the click listener; later
        // calls just move the selection to currentQuality and show the same dialog again.
        if (qualityDialog == null) {
            @Suppress("UNCHECKED_CAST")
            qualityDialog =
                ChooseListDialog(this).setLayoutManager(LinearLayoutManager(this)).setAdapter(
                    qualityAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
                ).build()
            qualityDialog?.show()
            qualityAdapter?.setOnItemClickListener { adapter, view, position ->
                qualityDialog?.dismiss()
                val list = qualityAdapter?.data ?: return@setOnItemClickListener
                // 540 and 720 are applied directly. 1080 is applied only when hasFHD() is true;
                // otherwise a toast appears, PlusCenterActivity opens, and currentQuality and the
                // label stay unchanged.
                when (list[position].quality) {
                    540, 720 -> {
                        presenter?.downloadQuality = list[position]
                        tv_sharpness.text = qualityToText(list[position].quality)
                        currentQuality = list[position].quality
                    }
                    1080 -> {
                        if (presenter?.hasFHD().isTrue()) {
                            presenter?.downloadQuality = list[position]
                            tv_sharpness.text = qualityToText(list[position].quality)
                            currentQuality = list[position].quality
                        } else {
                            toastShort(R.string.download_quality_plus_alert)
                            internalStartActivity(this, PlusCenterActivity::class.java)
                        }
                    }
                }
            }
        } else {
            qualityAdapter?.setCurrentQuality(currentQuality)
            qualityDialog?.show()
        }
    }

    /**
     * Any value other than 540, 720 or 1080 gives an empty string.
     */
    private fun qualityToText(quality: Int): String {
        var qualityString = ""
        when (quality) {
            540 -> qualityString = getString(R.string.player_sharpness_sd)
            720 -> qualityString = getString(R.string.player_sharpness_hd)
            1080 -> qualityString = getString(R.string.player_sharpness_fhd)
        }
        return qualityString
    }

    /**
     * Start, delete and finish callbacks all pass the task and the current rows to the presenter
     * so it can update per-section download state; other callbacks keep DefaultDownloadObserver's
     * behaviour.
     */
    private val defaultDownloadObserver = object : DefaultDownloadObserver() {
        override fun onStart(task: DownloadTask) {
            presenter?.updateDownloadState(courseIndexAdapter.data, task)
        }

        override fun onDeleted(task: DownloadTask) {
            presenter?.updateDownloadState(courseIndexAdapter.data, task)

        }

        override fun onFinish(task: DownloadTask) {
            presenter?.updateDownloadState(courseIndexAdapter.data, task)

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered after the base onCreate; it must be paired with the removal in onDestroy so
        // the manager stops calling into this screen once it is gone.
        MbaDownloadManager.get().subjectTask(defaultDownloadObserver)
    }

    override fun onDestroy() {
        super.onDestroy()
        MbaDownloadManager.get().removeTaskObserver(defaultDownloadObserver)
    }
}
