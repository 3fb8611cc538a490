/*
 * Shows the user's hidden courses in a paged list and lets each one be opened, given a menu, or
 * made visible again. The presenter supplies pages through provideHiddenCourse and confirms an
 * unhide through provideMineCourseShowSuccess. All UI state lives in the adapter's data, including
 * the per-item showMask flag that the touch mask, long press and child clicks read and change. On
 * finish, other screens are told about unhidden courses only if the presenter recorded one.
 */
package com.elrelio.logic.module.study.ui

import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.adapter.MineCourseAdapter
import com.elrelio.logic.module.study.constracts.HiddenCoursePresenter
import com.elrelio.logic.module.study.constracts.HiddenCourseView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceMethodAnnotation
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.RecycleViewDivider
import com.elrelio.service_lib.api.bean.MineCourse
import com.elrelio.service_lib.api.bean.StudyCourseBean

class HiddenCourseActivity : BaseMvpActivity<HiddenCoursePresenter>(), HiddenCourseView {

    /**
     * Not synchronized, since the adapter is used from main-thread view callbacks.
     */
    private val hiddenCourseAdapter by lazy(LazyThreadSafetyMode.NONE) {
        MineCourseAdapter()
    }

    override fun providePresenter(): HiddenCoursePresenter = HiddenCoursePresenter(this)

    override fun provideViewRes(): Int = R.layout.activity_hidden_course

    override fun initView() {
        // Touching the mask hides the currently shown item menu
        findViewById<FrameLayout>(R.id.trans_mask).setOnTouchListener { v, event ->
            val pos = hiddenCourseAdapter.data.indexOfFirst { it.type == 0 && (it.data as? MineCourse)?.showMask == true }
            if (pos != -1) {
                val multiItem: StudyCourseBean? = hiddenCourseAdapter.data.getOrNull(pos)
                (multiItem?.data as? MineCourse)?.showMask = false
                hiddenCourseAdapter.notifyItemChanged(pos)
            }
            v.performClick()
            // Returning false leaves the touch unconsumed, so the views underneath still get it
            // after the menu is closed.
            false
        }

        hiddenCourseAdapter.setOnLoadMoreListener({
            // The next offset is the number of items already loaded. With 20 items loaded, the
            // request uses offset 20.
            presenter?.hiddenCourse(hiddenCourseAdapter.data.size)
        }, findViewById<RecyclerView>(R.id.rv_hidden_course))

        hiddenCourseAdapter.setEmptyView(ComEmptyView.EmptyViewBuilder(this)
            .setIcon(R.drawable.empty_normal)
            .setCenterInParentOffset()
            .setMsg(R.string.mine_hide_course_empty_title)
            .build())
        hiddenCourseAdapter.setOnItemClickListener { adapter, view, position ->
            if (hiddenCourseAdapter.getItemViewType(position) == 0) {
                val multiItem: StudyCourseBean? = hiddenCourseAdapter.getItem(position)
                val mineCourse = multiItem?.data as? MineCourse
                // goCourseDetail routes by routeUrl alone, so the courseId string has no effect on
                // where it goes.
                goCourseDetail(mineCourse?.courseId.toString(), mineCourse?.routeUrl)
            }
        }

        hiddenCourseAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.dialog_mine_course_menu_tv_hide_course) {
                val multiItem: StudyCourseBean? = hiddenCourseAdapter.getItem(position)
                val mineCourse = multiItem?.data as? MineCourse
                // The "hide course" menu entry here asks the presenter to show the course again.
                // With no course, id 0 is sent.
                presenter?.showMineCourse(mineCourse?.courseId ?: 0)
            }
        }

        // Long press toggles the menu mask on the pressed item and hides it on all others
        hiddenCourseAdapter.setOnItemLongClickListener { adapter, view, position ->
            if (hiddenCourseAdapter.getItemViewType(position) != 0) {
                return@setOnItemLongClickListener false
            }
            // Example: the mask is on item 2 and item 5 is long-pressed. Item 2 is cleared and
            // item 5 is set. A second long press on item 5 clears it.
            hiddenCourseAdapter.data.forEachIndexed { index, multiItemEntity ->
                if (index != position) {
                    (multiItemEntity.data as? MineCourse)?.showMask = false
                } else {
                    (multiItemEntity.data as? MineCourse)?.showMask = !((multiItemEntity.data as? MineCourse)?.showMask ?: false)
                }
            }
            // The whole list is refreshed because several items may have changed.
            hiddenCourseAdapter.notifyDataSetChanged()
            true
        }

        val recyclerView = findViewById<RecyclerView>(R.id.rv_hidden_course)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = hiddenCourseAdapter
        val recycleViewDivider = RecycleViewDivider(this, LinearLayoutManager.VERTICAL, R.drawable.divider_mileage)
        recyclerView.addItemDecoration(recycleViewDivider)
    }

    override fun loadData() {
        presenter?.hiddenCourse()
    }

    private fun changeLoadMoreStatus(total: Int, function: () -> Unit) {
        // Only course items (type 0) are counted against the server total. With total 25 and 25
        // course rows loaded, loading ends. Otherwise the given callback runs.
        val count = hiddenCourseAdapter.data.count { it.type == 0 }
        if (count == total) {
            hiddenCourseAdapter.loadMoreEnd(true)
        } else {
            function()
        }
    }

    override fun provideHiddenCourse(course: List<StudyCourseBean>, offset: Int, total: Int) {
        if (offset == 0) { // 刷新
            // Offset 0 means a refresh: the page replaces all data instead of being appended.
            hiddenCourseAdapter.setNewData(course)
            changeLoadMoreStatus(total) {
                // On the first page, load-more is turned off when the page does not fill the list.
                hiddenCourseAdapter.disableLoadMoreIfNotFullPage()
            }
        } else { // 加载更多
            hiddenCourseAdapter.addData(course)
            changeLoadMoreStatus(total){
                // Marks the current load as done so the next scroll to the end can request another
                // page.
                hiddenCourseAdapter.loadMoreComplete()
            }
        }
    }

    override fun provideMineCourseShowSuccess(courseId: Int) {
        val pos = hiddenCourseAdapter.data.indexOfFirst { it.type == 0 &&  (it.data as? MineCourse)?.courseId == courseId}
        // Removes the row of the course that was just made visible, found by its courseId among
        // course items.
        if (pos != -1) {
            hiddenCourseAdapter.remove(pos)
        }
    }

    @ViewSourceMethodAnnotation(name = "学习页", target = "CourseDetailActivity")
    private fun goCourseDetail(courseId: String, routerUrl: String? = null) = MbaRouter.routerWithUrl(routerUrl)

    override fun useEventBus(): Boolean = false

    override fun finish() {
        // Event 104 is posted only when the presenter flagged a successful unhide, so that other
        // screens can reload.
        if (presenter?.showSuccessNeedPostEvent == true) {
            postEvent(BusEvent(BusEvent.EVENT_MINE_COURSE_RESUME_FROM_HIDDEN))
        }
        super.finish()
    }
}
