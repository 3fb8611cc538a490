/*
 * Follows the view model's currentSideContent flow and shows or closes a right-side panel through
 * PlayerBuilder for each SideContentType. Panels are created on first use and cached in viewPool
 * by integer id, so later requests reuse the same instance. Handout and Highlight share one
 * TabRightSideView and differ only in the page selected before showing. Every show first closes
 * the current panel, then pops up the new one and calls its onShow. currentView records the panel
 * most recently shown.
 */
package com.elrelio.logic.module.player.controller

import android.util.SparseArray
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.elrelio.logic.module.course.new_course.CoursePlayerViewModel
import com.elrelio.logic.module.course.new_course.SideContentType
import com.elrelio.logic.module.player.core.PlayerBuilder
import com.elrelio.logic.module.player.utils.OnAfterClassCallback
import com.elrelio.logic.module.player.view.HomeworkRightSideView
import com.elrelio.logic.module.player.view.PlayerRightSideView
import com.elrelio.logic.module.player.view.StudyPlanRightSideView
import com.elrelio.logic.module.player.view.TabRightSideView

/**
 * 右侧 Tab 和 讲义 的控制器对象，右侧内容可以切换
 */
class RightSideController(
    private val playerBuilder: PlayerBuilder,
    private val fragmentManager: FragmentManager,
    private val lifecycleOwner: LifecycleOwner,
    private val viewModel: CoursePlayerViewModel,
    private val callback: OnAfterClassCallback
) {

    // 缓存不同的 View 对象
    private val viewPool = SparseArray<PlayerRightSideView>()

    // 当前显示的 View 对象
    private var currentView: PlayerRightSideView? = null
    /**
     * These are the viewPool keys, and handout and highlight deliberately share key 1.
     */
    private val tabViewId = 1
    private val studyPlanViewId = 2
    private val homeworkViewId = 3

    init {
        // launchWhenStarted pauses collection while the owner is below STARTED and resumes it when
        // the owner starts again; flow values that match no branch are ignored.
        lifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.currentSideContent.collect {
                when (it) {
                    SideContentType.None -> {
                        hide()
                    }
                    SideContentType.Handout -> {
                        showHandout()
                    }
                    SideContentType.Highlight -> {
                        showHighlight()
                    }
                    SideContentType.Homework -> {
                        showHomework()
                    }
                    SideContentType.StudyPlan -> {
                        showStudyPlan()
                    }
                    else -> {
                        // Ignore.
                    }
                }
            }
        }
    }

    private fun show(view: PlayerRightSideView) {
        // 先隐藏上一个View
        hide()
        currentView = view
        // The order matters: the old panel is closed before the new one is popped up, and onShow
        // runs only after the new panel is attached.
        playerBuilder.popupRightSideView(view)
        view.onShow()
    }

    /**
     * 显示讲义
     */
    fun showHandout() {
        // The cast below holds because only TabRightSideView instances are ever stored under
        // tabViewId.
        var view = getViewOrPut(tabViewId) {
           TabRightSideView(playerBuilder.context(), fragmentManager, lifecycleOwner, viewModel,
                callback)
        }
        (view as TabRightSideView).setCurrentPage(1)
        // Page 1 is chosen before show, so onShow runs with the handout page already selected;
        // Highlight uses page 0 in the same way.
        show(view)
    }

    /**
     * 显示精华
     */
    fun showHighlight() {
        var view = getViewOrPut(tabViewId) {
            TabRightSideView(playerBuilder.context(), fragmentManager,lifecycleOwner, viewModel,
                callback)
        }
        (view as TabRightSideView).setCurrentPage(0)
        show(view)
    }

    /**
     * 显示学习计划
     */
    fun showStudyPlan() {
        val view = getViewOrPut(studyPlanViewId) {
            StudyPlanRightSideView(playerBuilder.context(), lifecycleOwner,
                viewModel)
        }
        show(view)
    }

    fun showHomework() {
        val view = getViewOrPut(homeworkViewId) {
            val view = HomeworkRightSideView(playerBuilder.context(), lifecycleOwner,
                viewModel)
            // The callback is attached only when the panel is created, because later calls reuse
            // the cached panel.
            view.onAfterClassCallback = callback
            view
        }
        show(view)
    }

    /**
     * 隐藏当前显示对象
     */
    fun hide() {
        // Only the PlayerBuilder panel is closed; currentView keeps its last value.
        playerBuilder.closeRightSideView()
    }

    /**
     * View 缓存池
     *
     * @param init 初始化对象，当缓存池未存在时返回
     */
    private fun getViewOrPut(
        viewId: Int,
        init: () -> PlayerRightSideView): PlayerRightSideView {
        // SparseArray.get returns null for a missing key. For example, the first showHighlight
        // builds the tab panel and stores it at key 1, and a later showHandout then gets that same
        // instance.
        val oldView = viewPool.get(viewId)
        if (oldView == null) {
            val view = init()
            viewPool.put(viewId, view)
            return view
        }
        return viewPool.get(viewId)
    }

}
