/*
 * Shows the handout files of one course and lets the user select some of them and share their
 * names and links as text. The course id and handouts type go from the arguments to the presenter,
 * which loads the files and returns them through provideHandouts. The host is told whether the
 * list is empty on every load and every time the fragment becomes visible. Edit mode is simply
 * whether the bottom layout is visible: in it, taps toggle item checks, and the select-all box and
 * download button follow the checked state.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.LinearLayoutManager
import com.elneren.common.ext.getDp
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.adapter.CourseFilesAdapter
import com.elrelio.logic.module.course.new_course.contracts.CourseFilesPresenter
import com.elrelio.logic.module.course.new_course.contracts.CourseFilesView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.share.OnShareListener
import com.elrelio.logic.sys.widget.ShareSheet
import com.elrelio.logic.sys.widget.ShareType
import com.elrelio.service_lib.api.bean.CourseFile
import com.elrelio.service_lib.api.bean.HandoutsType
import kotlinx.android.synthetic.main.fragment_course_files.*
import kotlin.LazyThreadSafetyMode

/**
 * 课程讲义列表
 */
class CourseFilesFragment : BaseMvpFragment<CourseFilesPresenter>(), CourseFilesView {

    /**
     * Lets the host react to an empty or non-empty file list.
     */
    interface FilesLoadCallback {
        fun onFilesLoaded(isEmpty: Boolean)
    }

    companion object {
        private const val PARAM_COURSE_ID = "course_id"
        private const val PARAM_HANDOUTS_TYPE = "handouts_type"
        /**
         * The callback is kept as a field, while only the course id and handouts type go into the
         * arguments bundle; a fragment the system recreates takes its host activity as the
         * callback instead (see parseParam).
         */
        fun newInstance(courseId: String, handoutsType: HandoutsType, filesLoadCallback: FilesLoadCallback) = CourseFilesFragment().apply {
            this.filesLoadCallback = filesLoadCallback
            this.arguments = Bundle().apply {
                putString(PARAM_COURSE_ID, courseId)
                putParcelable(PARAM_HANDOUTS_TYPE, handoutsType)
            }
        }
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_course_files
    }

    override fun providePresenter(): CourseFilesPresenter {
        return CourseFilesPresenter(this)
    }

    private var filesLoadCallback: FilesLoadCallback? = null

    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = filesAdapter
        tv_download_man.click {
            shareSheet.provideShareContent(getShareContent()).show()
        }
        cb_index_check.setOnCheckedChangeListener(onCheckBoxChangeListener)
    }

    override fun parseParam() {
        super.parseParam()
        filesLoadCallback = filesLoadCallback ?: activity as? FilesLoadCallback
        // A missing course id reaches the presenter as an empty string.
        presenter?.courseId = arguments?.getString(PARAM_COURSE_ID) ?: ""
        presenter?.handoutsType = arguments?.getParcelable(PARAM_HANDOUTS_TYPE) as HandoutsType?
    }

    override fun loadData() {
        presenter?.loadFiles()
    }

    override fun onVisible(isFirstVisible: Boolean) {
        // Reports from the adapter's current data, so the host gets the empty state again without
        // a reload.
        filesLoadCallback?.onFilesLoaded(filesAdapter.data.isEmpty())
    }

    override fun useEventBus(): Boolean = false

    override fun provideHandouts(files: List<CourseFile>) {
        // The host is notified before the adapter receives the new list.
        filesLoadCallback?.onFilesLoaded(files.isEmpty())
        filesAdapter.setNewData(files)
    }

    private val filesAdapter: CourseFilesAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CourseFilesAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                getItem(position)?.let {
                    val editMode = isEditMode()
                    if (editMode) {
                        it.check = !it.check
                        notifyItemChanged(position)
                        // Keeps the select-all box and the download button consistent after a
                        // single toggle.
                        changeSelectAllStatus()
                    }

                    if (!editMode) {
                        // The match is case-sensitive, so a url ending in "PDF" goes to the router
                        // instead of the presenter.
                        if (it.url.endsWith("pdf")) {
                            presenter?.processFileClick(it)
                        } else {
                            MbaRouter.routerWithUrl(it.url)
                        }
                    }
                }
            }
            // The adapter shows this view whenever its data is empty.
            val emptyView = ComEmptyView.EmptyViewBuilder(requireContext())
                    .setCenterInParentOffset()
                    .setIcon(R.drawable.empty_profile)
                    .setMsg(R.string.course_not_can_download_profile)
                    .build()
            setEmptyView(emptyView)
        }
    }

    private val shareSheet by lazy {
        ShareSheet(requireContext())
                .setShareType(ShareType.TEXT)
                .provideShareViewTitle(getString(R.string.send_wechat_or_qq_file_or_print))
                .provideFillViewport(true)
                .provideLayoutPadding(getDp(20))
                .provideActionListener(object : OnShareListener {
                    // Share events are ignored; the sheet only sends the text.
                    override fun onStart(channel: String) {

                    }

                    override fun onFinish() {

                    }

                    override fun onSuccess(channel: String) {

                    }

                    override fun onCancel() {

                    }

                    override fun onFail() {

                    }
                })
    }

    private val onCheckBoxChangeListener =
        CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                buttonView.text = getString(R.string.com_cancel_all_select)
            }

            if (!isChecked) {
                buttonView.text = getString(R.string.com_all_select)
            }

            // Sets every item to the box's new state, then re-derives the button and box state
            // from the data.
            for (item in filesAdapter.data) {
                item.check = isChecked
            }
            filesAdapter.notifyDataSetChanged()
            changeSelectAllStatus()
        }

    private fun changeSelectAllStatus() {
        tv_download_man.isEnabled = filesAdapter.data.any { it.check }
        // The listener is removed first, so setting isChecked does not run it again and overwrite
        // every item's check.
        cb_index_check.setOnCheckedChangeListener(null)
        // For an empty list, all() is true and any() is false, so the box shows as checked while
        // the download button stays disabled.
        cb_index_check.isChecked = filesAdapter.data.all { it.check }

        cb_index_check.text = getString(if (cb_index_check.isChecked) {
            R.string.com_cancel_all_select
        } else {
            R.string.com_all_select
        })

        cb_index_check.setOnCheckedChangeListener(onCheckBoxChangeListener)
    }

    /**
     * Only checked items are included; one checked item named "A" with url "u" yields "A:\nu\n".
     */
    private fun getShareContent(): String = StringBuilder().apply {
        for (item in filesAdapter.data) {
            if (item.check) {
                append(item.name + ":")
                append('\n')
                append(item.url)
                append('\n')
            }
        }
    }.toString()

    fun isEditMode(): Boolean {
        // The synthetic view reference is null while no view exists, which counts as not being in
        // edit mode.
        return rl_bottom_layout != null && rl_bottom_layout.visibility == View.VISIBLE
    }

    fun switchEditMode(isEditMode: Boolean) {
        // Does nothing if the view has not been created, so edit mode cannot be switched before
        // then.
        if (rl_bottom_layout == null) return

        rl_bottom_layout visible isEditMode
        filesAdapter.showCheckView(isEditMode)
    }
}
