/*
 * Shows the chapters and sections of one course that have been downloaded, lets the user select
 * sections and delete them, or open a section in the local player. The course comes from the
 * launching intent and is stored on the presenter, which loads the index and storage figures and
 * calls back into provideIndex, provideStorageSpaceInfo, refresh and refreshList. Selection is
 * kept as the check flag on each section, and chapter rows only fan their state out to their
 * sections. Edit mode lives on the adapter, so switchEditMode must run after every setEditMode
 * call to bring the title text, delete bar and master checkbox in line.
 */
package com.elrelio.logic.module.mine.ui

import android.view.LayoutInflater
import com.chad.library.adapter.base.entity.MultiItemEntity
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.common.ui.dialog.MsgDialogAction
import com.elrelio.common.ui.titlebar.CommonTitleBar
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.common.ui.titlebar.TitleRightClickListener
import com.elrelio.logic.R
import com.elrelio.logic.database_lib.CourseIndexChapterMultiItem
import com.elrelio.logic.database_lib.CourseModel
import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.logic.module.course.ui.CourseDownloadActivity
import com.elrelio.logic.module.mine.adapter.DownloadCourseIndexAdapter
import com.elrelio.logic.module.mine.constracts.DownloadCourseIndexPresenter
import com.elrelio.logic.module.mine.constracts.DownloadCourseIndexView
import com.elrelio.logic.sys.base.BaseMvpActivity

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * 下载课程目录
 */
class DownloadChapterActivity : BaseMvpActivity<DownloadCourseIndexPresenter>(), DownloadCourseIndexView {

    /**
     * Created in initRV, so every use before that call is a no-op through the safe calls.
     */
    private var downloadCourseIndexAdapter: DownloadCourseIndexAdapter? = null

    override fun providePresenter(): DownloadCourseIndexPresenter = DownloadCourseIndexPresenter(this)

    override fun provideViewRes(): Int = R.layout.activity_download_course_index

    override fun initView() {
        downloadCourseIndexAdapter?.editMode = false
        // The course model must be set before initRV and the title, since both read it from the
        // presenter.
        presenter?.courseModel = intent.getParcelableExtra<CourseModel>(PARAM_COURSE_MODEL)

        initRV()
        findViewById<CommonTitleBar>(R.id.title_bar).apply {
            setTitle("${presenter?.courseModel?.title ?: ""}")
            setTitleBackListener(object : TitleBackListener {
                override fun onBack() {
                    finish()
                }
            })
            setTitleRightClickListener(object : TitleRightClickListener {
                override fun onRightTitleClick() {
                    // With no rows the edit button does nothing, so edit mode can't be entered on
                    // an empty list.
                    if (downloadCourseIndexAdapter?.data.isNullOrEmpty())
                        return
                    // Flips edit mode; a missing adapter gives false.
                    downloadCourseIndexAdapter?.editMode = downloadCourseIndexAdapter?.editMode?.not() ?: false
                    switchEditMode()
                }
            })
        }

        // checkedListener is a property initialized at construction, so it already exists when
        // initView runs.
        findViewById<CheckBox>(R.id.cb_index_check).setOnCheckedChangeListener(checkedListener)

        findViewById<TextView>(R.id.tv_download_delete).click {
            deleteAlert()
        }

        findViewById<TextView>(R.id.tv_download_more).click {
            downloadCourseIndexAdapter?.editMode = false
            switchEditMode()
            presenter?.courseModel?.let { courseModel ->
                CourseDownloadActivity.start(this@DownloadChapterActivity, courseModel.id.toString(), false, courseModel.hasPaid)
            }
        }
    }

    // item type 0 is a chapter, 1 is a section
    private val checkedListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        downloadCourseIndexAdapter?.let {
            // Only sections under chapter rows are marked, and flat section rows are left as they
            // are.
            it.data?.forEach {  indexMulti ->
                if (indexMulti.itemType == DownloadCourseIndexAdapter.ITEM_TYPE_TITLE)
                    (indexMulti as CourseIndexChapterMultiItem).sectionList?.forEach {
                        it.check = isChecked
                    }
            }
        }
        // Following the master box here means checking all enables delete and unchecking all
        // disables it.
        findViewById<TextView>(R.id.tv_download_delete).isEnabled = isChecked
        downloadCourseIndexAdapter?.notifyItemRangeChanged(0, downloadCourseIndexAdapter?.data?.size ?: 0)
    }

    /**
     * Clears every check flag, including those on flat section rows, so a new edit session starts
     * with nothing selected.
     */
    private fun switchEditMode() {
        downloadCourseIndexAdapter?.let {
            it.data?.forEach {
                when(it.itemType) {
                    1 -> (it as SectionModel).check = false
                    0 -> {
                        (it as CourseIndexChapterMultiItem).sectionList?.forEach {
                            it.check = false
                        }
                    }
                }
            }
            it.notifyDataSetChanged()
        }

        downloadCourseIndexAdapter?.let { adapter ->
            findViewById<CommonTitleBar>(R.id.title_bar).apply {
                // Edit mode shows a cancel title and the delete bar, and normal mode shows the
                // edit title and hides the bar.
                if (adapter.editMode) {
                    setRightTitle(getString(R.string.com_cancel))
                    this@DownloadChapterActivity.findViewById<RelativeLayout>(R.id.rl_delete).visible()
                }
                if (!adapter.editMode) {
                    setRightTitle(getString(R.string.com_edit))
                    this@DownloadChapterActivity.findViewById<RelativeLayout>(R.id.rl_delete).gone()
                }
            }
            // If the box was checked, this fires checkedListener with false, which also disables
            // the delete button.
            findViewById<CheckBox>(R.id.cb_index_check).isChecked = false
            findViewById<TextView>(R.id.tv_download_delete).isEnabled = false
        }
    }

    /**
     * Recomputes the delete button and the master checkbox from the section check flags after a
     * single row changes.
     */
    private fun checkSelectedState() {
        var hasSelected = false
        // An empty list starts with checkAll false, so the master box is never checked with
        // nothing to select.
        var checkAll = !downloadCourseIndexAdapter?.data.isNullOrEmpty()
        downloadCourseIndexAdapter?.let {
            it.data?.forEach {  indexMulti ->
                if (indexMulti.itemType == DownloadCourseIndexAdapter.ITEM_TYPE_TITLE) {
                    (indexMulti as CourseIndexChapterMultiItem).sectionList?.forEach {
                        // For example, two sections with only the first checked give hasSelected
                        // true and checkAll false: delete is enabled and the master box is
                        // cleared.
                        if (it.check) hasSelected = true else checkAll = false
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tv_download_delete).isEnabled = hasSelected
        // 此处为防止同时操作上述监听事件
        findViewById<CheckBox>(R.id.cb_index_check).setOnCheckedChangeListener(null)
        findViewById<CheckBox>(R.id.cb_index_check).isChecked = checkAll
        // The listener is attached again, so later taps on the master box still fan out to all
        // sections.
        findViewById<CheckBox>(R.id.cb_index_check).setOnCheckedChangeListener(checkedListener)
    }

    override fun loadData() {
    }

    override fun onResume() {
        super.onResume()
        // Reloads the index every time the screen comes back to the front, for example on return
        // from the player or the download screen.
        presenter?.findCourseDownloadIndex()
    }

    override fun useEventBus() = true

    @Subscriber(mode = ThreadMode.MAIN)
    private fun handleEvent(event: BusEvent) {
        when(event.eventId) {
            // An event with this id reloads the index while the screen is open.
            BusEvent.EVENT_DOWNLOAD_FINISH -> {
                presenter?.findCourseDownloadIndex()
            }
        }
    }

    override fun provideIndex(indexList: MutableList<CourseIndexChapterMultiItem>, expandIndex: Int) {
        downloadCourseIndexAdapter?.setNewData(indexList as MutableList<MultiItemEntity>)
        // Expands the group at expandIndex without animation after the new data is set.
        downloadCourseIndexAdapter?.expand(expandIndex, false)

        // After the last download is gone, edit mode is forced off and the title reset, because an
        // empty list can't be edited.
        if (indexList.isNullOrEmpty()) { // 没有下载记录的时候不可删除
            downloadCourseIndexAdapter?.editMode = false
            findViewById<CommonTitleBar>(R.id.title_bar).apply {
                setRightTitle(getString(R.string.com_edit))
                switchLeftTitleOrBack(false)
            }
        }
    }

    override fun provideStorageSpaceInfo(format: String) {
        findViewById<TextView>(R.id.tv_storage_space).text = format
    }

    /**
     * Reloads the index, then leaves edit mode and clears every selection through switchEditMode.
     */
    override fun refresh() {
        downloadCourseIndexAdapter?.editMode = false
        presenter?.findCourseDownloadIndex()
        findViewById<CommonTitleBar>(R.id.title_bar).apply {
            setRightTitle(getString(R.string.com_edit))
            switchLeftTitleOrBack(false)
        }
        downloadCourseIndexAdapter?.editMode = false
        switchEditMode()
    }

    override fun refreshList() {
        downloadCourseIndexAdapter?.notifyDataSetChanged()
    }

    private fun initRV() {
        findViewById<RecyclerView>(R.id.rv_course_download_index).apply {
            layoutManager = LinearLayoutManager(this@DownloadChapterActivity, LinearLayoutManager.VERTICAL, false)
        }

        // Starts with no data and is filled later by provideIndex.
        downloadCourseIndexAdapter = DownloadCourseIndexAdapter(null)
        findViewById<RecyclerView>(R.id.rv_course_download_index).adapter = downloadCourseIndexAdapter

        // Only section rows react. In edit mode a tap toggles the section's check, and otherwise
        // it opens the section in the player.
        downloadCourseIndexAdapter?.setOnItemClickListener { adapter, view, position ->
            if (downloadCourseIndexAdapter?.data!![position].itemType == DownloadCourseIndexAdapter.ITEM_TYPE_CONTENT) {
                val chapter: SectionModel =
                        downloadCourseIndexAdapter?.data!![position] as SectionModel
                if (downloadCourseIndexAdapter?.editMode == true) { // 编 辑
                    chapter.check = !chapter.check
                    downloadCourseIndexAdapter?.notifyDataSetChanged()
                    // Keeps the delete button and the master checkbox in step with the new check
                    // flag.
                    checkSelectedState()
                } else {
                    /**
                     * 跳转播放页面
                     */
                    presenter?.playingSectionId = chapter.id
                    LocalVodActivity.startSelf(
                            this@DownloadChapterActivity,
                            presenter?.courseModel?.id.toString(),
                            chapter.id.toString()
                    )
                }
            }
        }

        // A chapter checkbox copies its new checked state to all of its sections, so a chapter
        // selects or clears all of them at once.
        downloadCourseIndexAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view != null && view.id == R.id.cb_index_check) {
                val courseMultiItem = downloadCourseIndexAdapter?.getItem(position)
                if (courseMultiItem?.itemType == DownloadCourseIndexAdapter.ITEM_TYPE_TITLE) { // 点击选择框,选中了该节下sections
                    (downloadCourseIndexAdapter?.getItem(position) as CourseIndexChapterMultiItem).sectionList?.forEach {
                        it.check = (view as CheckBox).isChecked
                    }
                    downloadCourseIndexAdapter?.notifyDataSetChanged()
                    checkSelectedState()
                }
            }
        }

        // The footer is inflated with no parent, so its layout params come from the RecyclerView
        // when it is attached.
        val footerView: View = LayoutInflater.from(this)
            .inflate(R.layout.layout_empty_footer, null)
        downloadCourseIndexAdapter?.apply {
            setFooterView(footerView)
            // The empty view takes the place of the list whenever the adapter has no data.
            setEmptyView(
                ComEmptyView.EmptyViewBuilder(this@DownloadChapterActivity)
                    .setMsg(R.string.com_no_download)
                    .build()
            )
        }
    }

    private fun deleteAlert() {
        val deleteAlert = MessageDialog(this)
        // It is lateinit because the action callbacks refer to the dialog that the builder chain
        // below returns; they only run after the assignment.
        lateinit var msgDialog: MessageDialog
        msgDialog = deleteAlert.setMsg(resources.getString(R.string.com_delete_alert))
                .addAction(object : MsgDialogAction {
                    override fun conformAction() {
                        msgDialog.dismiss()
                        // The whole data list goes to the presenter, not only the checked
                        // sections.
                        presenter?.deleteChapter(downloadCourseIndexAdapter?.data!!)
                    }

                    override fun cancelAction() {
                        msgDialog.dismiss()
                    }
                }).build()
        msgDialog.show()
    }

    override fun onBackPressed() {
        // The back key is ignored unless the presenter reports canBack as true, which includes the
        // case with no presenter.
        if (presenter?.canBack == true) {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Intent extra key for the CourseModel read in initView.
         */
        const val PARAM_COURSE_MODEL = "course_model"
    }
}
