/*
 * Shows a course's class schedule as a row of short course labels, an expandable stage and chapter
 * list, and an optional block of trial sections. newInstance stores the course id and name,
 * parseParam copies them onto the presenter, and loadData asks the presenter for the schedule. The
 * presenter answers through the ClassScheduleView callbacks: the labels, the section list, the
 * trial sections, then refreshDefPosition to open and scroll to a default entry. Tapping a label
 * fetches that course's sections, and tapping a trial item opens the player.
 */
package com.elrelio.logic.module.course.ui

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.visible
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.CoursePackageTrySeeAdapter
import com.elrelio.logic.module.course.adapter.CourseShortLabelAdapter
import com.elrelio.logic.module.course.constracts.ClassSchedulePresenter
import com.elrelio.logic.module.course.constracts.ClassScheduleView
import com.elrelio.logic.module.course.new_course.adapter.ClassScheduleCourseAdapter
import com.elrelio.logic.module.course.new_course.ui.CourseTrySeePlayerActivity
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.eventreport.umeng.MBA_Course
import com.elrelio.service_lib.api.bean.CourseStage
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.TrySeeVideoInfo
import kotlinx.android.synthetic.main.fragment_class_schedule.view.*

class ClassScheduleFragment : BaseMvpFragment<ClassSchedulePresenter>(),ClassScheduleView {
    // Null until provideTrySeeSectionList runs, which builds a new adapter and replaces this one
    // on every call.
    private var trySeeAdapter: CoursePackageTrySeeAdapter? = null

    companion object {
        /**
         * The argument keys must match the ones parseParam reads.
         */
        fun newInstance(courseId: String,courseName:String): ClassScheduleFragment {
            val fragment = ClassScheduleFragment()
            val bundle = Bundle()
            bundle.putString("course_id", courseId)
            bundle.putString("course_name", courseName)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Each label item is a pair of course id and name, and the id is used to select and reload.
    private val adapter: CourseShortLabelAdapter = CourseShortLabelAdapter()
        .apply {
            setOnItemClickListener { baseAdapter, _, position ->
                val courseId = (baseAdapter.data[position] as? Pair<*, *>)?.first as Int? ?: return@setOnItemClickListener
                // Highlights the tapped label, asks the presenter for that course's sections, and
                // keeps the label in view.
                checkCourseId = courseId
                presenter?.fetchSectionListById(courseId.toString())
                view!!.recycler_course_short.scrollToPosition(position)
            }
        }

    // Built on first use in initView, with no thread synchronization because the lazy mode is
    // NONE.
    private val courseAdapter: ClassScheduleCourseAdapter by lazy(LazyThreadSafetyMode.NONE) {
        ClassScheduleCourseAdapter()
    }

    override fun providePresenter(): ClassSchedulePresenter {
        return ClassSchedulePresenter(this)
    }

    override fun initView() {
        view!!.recycler_course_short.adapter = adapter
        view!!.recycler_course.layoutManager = LinearLayoutManager(requireContext())
        view!!.recycler_course.adapter = courseAdapter
        // The empty view shows whenever the section list has no items, for example after
        // onIndexEmpty.
        courseAdapter.setEmptyView(
            ComEmptyView.EmptyViewBuilder(requireContext())
                .setIcon(com.elrelio.logic.R.drawable.empty_normal)
                .setMsg(R.string.no_course_list)
                .build()
        )
    }

    override fun parseParam() {
        // Without arguments the presenter fields keep their current values, and a missing key
        // gives an empty string.
        val args = arguments ?: return
        presenter?.courseId = args.getString("course_id", "")
        presenter?.courseName =args.getString("course_name", "")
    }

    override fun loadData() {
        presenter?.fetchClassSchedule()
    }

    override fun provideCourseLabelShort(checkCourseId: Int, pairList: List<Pair<Int, String>>) {
        adapter.setNewData(pairList)
        adapter.checkCourseId = checkCourseId
    }

    override fun provideSectionList(hasStage: Boolean, stageChapterList: List<CourseStage>) {
        // The stage flag is set before the new data, so the adapter has this call's mode when the
        // items arrive.
        courseAdapter.setStageFlag(hasStage)
        courseAdapter.setNewData(stageChapterList)
    }

    override fun provideTrySeeSectionList(trySeeSectionList: List<Section>) {
        // Reveals the trial block and gives the root a rounded top-to-bottom gradient.
        view!!.layout_course_try_see.visible()
        view!!.ll_root.background = ShapeBuilder().apply {
            corner(10.0f)
            gradient(GradientDrawable.Orientation.TOP_BOTTOM, R.color.colorE2EBFF, R.color.colorWhite)
        }.build()
        trySeeAdapter = CoursePackageTrySeeAdapter().apply {
            // Builds the player's video info from the tapped section. Missing video or cover info
            // falls back to an empty id and zero duration, and history starts at 0.
            setOnItemClickListener { _, _, position ->
                trySeeAdapter?.getItem(position)?.let { section ->
                    goActivity(CourseTrySeePlayerActivity::class.java, arrayOf("playTrySeeInfo" to TrySeeVideoInfo(
                            token = UserController.loadUserProfile().token,
                            sectionId = section.id.toString(),
                            fileId = section.videoInfo?.fileId ?: "",
                            videoTitle = section.title,
                            playablePercent = section.percent,
                            historyPercent = 0,
                            playableTimeLong = section.videoInfo?.timeLong ?: 0,
                            subFileId = section.headVideoInfo?.fileId ?: "",
                            srtUrl = section.liveMsgFile ?: ""
                        ),
                        "course_id" to presenter?.courseId,
                        "course_name" to presenter?.courseName
                    ))
                    // The course name is copied onto the section before the report, so the
                    // reported section carries it.
                    section.courseTitle = presenter?.courseName
                    MBA_Course.reportWatchPackCourseIntro(section)
                }
            }
        }
        view!!.rv_try_listen_course.adapter = trySeeAdapter
        // The title template gets the trial count, so three sections format it with 3.
        view!!.title_try_listen_course.text =
            String.format(getString(com.elrelio.logic.R.string.download_course_video_count_temp1), trySeeSectionList.size)
        trySeeAdapter?.setNewData(trySeeSectionList)
    }

    // The indexes are data positions, and headerLayoutCount turns them into adapter positions.
    // With stages, the given stage is expanded. Without stages, the first item after the headers
    // is expanded. The chapter expansion and the scroll then run in the posted block.
    override fun refreshDefPosition(
        expandStageIndex: Int,
        expandChapterIndex: Int,
        scrollIndex: Int,
        hasStage: Boolean
    ) {
        if (hasStage) {
            courseAdapter.expand(
                expandStageIndex + courseAdapter.headerLayoutCount,
                false,
                true
            )
        }
        if (!hasStage) {
            courseAdapter.expand(
                courseAdapter.headerLayoutCount,
                false,
                false
            )
        }
        // For example, one header and scrollIndex 4 give adapter position 5.
        val position = scrollIndex + courseAdapter.headerLayoutCount
        // Expand the default chapter once the list has laid out, then scroll to it
        view!!.recycler_course.post {
            courseAdapter.expand(
                expandChapterIndex + courseAdapter.headerLayoutCount,
                false,
                true
            )
            // A scrollIndex of -1 means there is no target, so the list is not moved.
            if (scrollIndex != -1)
                view!!.recycler_course.scrollToPosition(position)
        }
    }

    override fun onIndexEmpty() {
        // Clearing the sections makes the empty view from initView appear.
        courseAdapter.setNewData(mutableListOf())
    }

    override fun provideViewRes(): Int = R.layout.fragment_class_schedule

    override fun useEventBus(): Boolean = false
}
