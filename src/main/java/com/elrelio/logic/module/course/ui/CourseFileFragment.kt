/*
 * Lists a course's files under a header whose batch-download button asks the presenter to open the
 * teaching page. The presenter pushes files back through provideCourseFiles. Tapping a row hands
 * that file to the presenter's processFileClick. The list and its adapter are built in initView,
 * so any files delivered before that are dropped.
 */
package com.elrelio.logic.module.course.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.dp
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.CourseFilesAdapter
import com.elrelio.logic.module.course.constracts.CourseFilePresenter
import com.elrelio.logic.module.course.constracts.CourseFileView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.service_lib.api.bean.CourseFile
import kotlin.LazyThreadSafetyMode

/**
 * 课程文件列表
 */
class CourseFileFragment : BaseMvpFragment<CourseFilePresenter>(), CourseFileView {

    interface CourseFileEventListener {
        fun isPlayerPlaying(): Boolean
    }

    companion object {
        @JvmStatic
        fun newInstance(): CourseFileFragment {
            return CourseFileFragment()
        }
    }

    var courseFileEventListener: CourseFileEventListener? = null

    private var fileAdapter: CourseFilesAdapter? = null

    /**
     * Inflated once, on first use in initView. NONE skips locking, because only the main thread
     * touches it.
     */
    private val headerView by lazy(LazyThreadSafetyMode.NONE) { View.inflate(context, R.layout.item_course_file_header, null) }

    override fun providePresenter(): CourseFilePresenter = CourseFilePresenter(this)

    override fun useEventBus(): Boolean = false

    override fun initView() {
        headerView.findViewById<TextView>(R.id.tv_batch_download).apply {
            val drawable = context.getDrawable(R.drawable.ic_player_download)
            // setCompoundDrawables draws with the drawable's own bounds, so without this 14dp box
            // the icon would not appear at a set size.
            drawable?.setBounds(0, 0, 14.dp, 14.dp)
            setCompoundDrawables(null, null, drawable, null)
            click {
                presenter?.jumpTeachingPage()
            }
        }
        initRV()
    }

    private fun initRV() {
        activity?.let {
            requireView().findViewById<RecyclerView>(R.id.rv_course_file).layoutManager =
                LinearLayoutManager(it, LinearLayoutManager.VERTICAL, false)
            fileAdapter = CourseFilesAdapter(null)
            requireView().findViewById<RecyclerView>(R.id.rv_course_file).adapter = fileAdapter
            fileAdapter?.addHeaderView(headerView)
            // The position is used directly as an index into the adapter's data list.
            fileAdapter?.setOnItemClickListener { _, _, position ->
                fileAdapter?.data?.let { files ->
                    presenter?.processFileClick(files[position])
                }
            }
        }
    }

    override fun loadData() {
    }

    override fun provideViewRes(): Int = R.layout.fragment_course_file

    /**
     * setNewData replaces the whole list rather than appending. The call does nothing while
     * fileAdapter is still null.
     */
    override fun provideCourseFiles(courseFiles: ArrayList<CourseFile>) {
        fileAdapter?.setNewData(courseFiles)
    }
}
