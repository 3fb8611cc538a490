/*
 * Shows a course section's timed interaction entries in a scrolling list that follows video
 * playback. The caller passes a section, its srt url and a start position to provideSrt, then
 * sends playback progress through providePlayProgress. The presenter reports load state through
 * the prepare callbacks, which switch the state layout, and changes entries through the provide
 * callbacks, which replace, append or trim the list. A request made before the presenter exists is
 * saved in fields and replayed at the end of initView. Every list change and load state is also
 * passed on to the optional listeners.
 */
package com.elrelio.logic.module.course.ui

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.util.click
import com.elneren.common.util.logD
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.CourseInteractAdapter
import com.elrelio.logic.module.course.constracts.CourseInteractPresenter
import com.elrelio.logic.module.course.constracts.CourseInteractView
import com.elrelio.logic.module.course.model.InteractSrtEntity
import com.elrelio.logic.module.fastlive.view.MsgCustomStyleIconCache
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpFragment
import kotlinx.android.synthetic.main.fragment_course_interact.view.*

class CourseInteractFragment : BaseMvpFragment<CourseInteractPresenter>(), CourseInteractView {
    companion object {
        private const val PARAM_COURSE_ID = "courseId"
        /**
         * The course id travels in the arguments bundle so it survives fragment re-creation, and
         * initView reads it back for the presenter.
         */
        fun newInstance(courseId: String): CourseInteractFragment {
            val fragment = CourseInteractFragment()
            val arguments = Bundle()
            arguments.putString(PARAM_COURSE_ID, courseId)
            fragment.arguments = arguments
            return fragment
        }
    }

    private lateinit var adapter: CourseInteractAdapter
    // -1 means no request is pending; provideSrt sets these three fields only while the presenter
    // is null.
    private var sectionId = -1
    private var srtUrl: String? = null
    private var ms: Int = 0

    private var srtDecodeListener: SrtDecodeListener? = null
    fun getSrtDecodeListener(): SrtDecodeListener? {
        return srtDecodeListener
    }

    fun setSrtDecodeListener(srtDecodeListener: SrtDecodeListener?) {
        this.srtDecodeListener = srtDecodeListener
    }

    interface SrtDecodeListener {
        fun onLoading()
        fun onEmpty()
        fun onSuccess()
    }

    private var srtDataProvideListener: SrtDataProvideListener? = null
    fun getSrtDataProvideListener(): SrtDataProvideListener? {
        return srtDataProvideListener
    }

    fun setSrtDataProvideListener(srtDataProvideListener: SrtDataProvideListener?) {
        this.srtDataProvideListener = srtDataProvideListener
    }

    interface SrtDataProvideListener {
        fun provideAppendData(data: List<InteractSrtEntity>)
        fun provideNewData(data: List<InteractSrtEntity>)
        fun provideRemoveData(count: Int)
    }

    override fun providePresenter(): CourseInteractPresenter? {
        return CourseInteractPresenter(this)
    }

    override fun initView() {
        presenter?.courseId = arguments?.getString(PARAM_COURSE_ID)
        adapter = CourseInteractAdapter()
        adapter.setNewData(arrayListOf())

        // With no item animator, bulk replacements and tail removals show at once instead of
        // animating.
        requireView().rv_interact.itemAnimator = null
        requireView().rv_interact.layoutManager = NoChangeLinearLayoutManager(activity)
        requireView().rv_interact.adapter = adapter
        // The "more" hint jumps to the newest entry, and the scroll listener below hides it once
        // the bottom is reached.
        requireView().tv_more.click {
            requireView().rv_interact.scrollToPosition(adapter.data.lastIndex)
        }

        requireView().rv_interact.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(1) returning false means the list is already at its bottom
                // edge.
                if (!requireView().rv_interact.canScrollVertically(1)) {
                    requireView().tv_more.visibility = View.GONE
                }
            }
        })

        // Replay a subtitle request that arrived before the presenter existed
        if (sectionId != -1) {
            val pendingSectionId = sectionId
            sectionId = -1
            provideSrt(pendingSectionId, srtUrl, ms)
        }
    }

    // Before the presenter exists, only the values of the last call are kept, so earlier requests
    // are overwritten.
    fun provideSrt(sectionId: Int, srtUrl: String?, ms: Int) {
        if (presenter != null) {
            presenter?.prepare(sectionId, srtUrl, ms)
        } else {
            this.sectionId = sectionId
            this.srtUrl = srtUrl
            this.ms = ms
        }
    }

    override fun loadData() {

    }

    // Progress is ignored until the presenter exists.
    fun providePlayProgress(ms: Int) {
        presenter?.loadOnProgress(ms)
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_course_interact
    }

    override fun prepareLoading() {
        requireView().stateLayout.showLoading()
        srtDecodeListener?.onLoading()
    }

    override fun prepareSuccess() {
        requireView().stateLayout.showContent()
        MsgCustomStyleIconCache.init(requireContext())
        // After a successful load, an empty list shows the interact tip message as its empty view.
        adapter.isUseEmpty(true)
        adapter.setEmptyView(
            ComEmptyView.EmptyViewBuilder(requireActivity())
                .setMsg(R.string.course_interact_tip)
                .build()
        )
        srtDecodeListener?.onSuccess()
    }

    override fun prepareEmpty() {
        if (requireView().stateLayout != null) {
            requireView().stateLayout.showContent()
            adapter.isUseEmpty(true)
            // An empty result uses a layout-based empty view instead of the tip built in
            // prepareSuccess.
            adapter.setEmptyView(R.layout.layout_course_interact_empty, requireView().rv_interact)
            srtDecodeListener?.onEmpty()
        }
    }

    override fun provideNewData(data: List<InteractSrtEntity>) {
        logD("provideNewData", data.toString())
        // An entry is kept when it is available or was written by the current user, and toInt
        // throws on a non-numeric userid.
        val list = data.filter { it.isAvailable || it.userid.toInt() == UserController.userId() }
        adapter.replaceData(list)
        // If the user was already at the bottom, the list follows the newest entry; otherwise it
        // shows the "more" hint and keeps the scroll position.
        if (!requireView().rv_interact.canScrollVertically(1)) {
            requireView().rv_interact.scrollToPosition(adapter.data.lastIndex)
        } else {
            requireView().tv_more.visibility = View.VISIBLE
        }

        // Listeners receive the filtered list, not the raw data.
        srtDataProvideListener?.provideNewData(list)
    }

    override fun provideAppendData(data: List<InteractSrtEntity>) {
        logD("provideAppendData " + data.size)
        val list = data.filter { it.isAvailable || it.userid.toInt() == UserController.userId() }
        adapter.addData(list)
        if (!requireView().rv_interact.canScrollVertically(1)) {
            requireView().rv_interact.scrollToPosition(adapter.data.lastIndex)
        } else {
            requireView().tv_more.visibility = View.VISIBLE
        }

        srtDataProvideListener?.provideAppendData(list)
    }

    override fun provideRemoveData(count: Int) {
        logD("provideRemoveData $count ${adapter.data.size}")
        // Entries are removed from the tail. With 10 entries and count 3, indices 9, 8 and 7 are
        // dropped and the range is reported as (7, 3). With 3 entries and count 3 or more, the
        // else branch clears everything and reports (0, 3).
        if (adapter.data.size > count) {
            for (i in 0 until count) {
                adapter.data.removeAt(adapter.data.size - 1)
            }
            adapter.notifyItemRangeRemoved(adapter.data.size, count)
        } else {
            val size = adapter.data.size
            adapter.data.clear()
            adapter.notifyItemRangeRemoved(0, size)
        }
        if (!requireView().rv_interact.canScrollVertically(1)) {
            requireView().rv_interact.scrollToPosition(adapter.data.lastIndex)
        } else {
            requireView().tv_more.visibility = View.VISIBLE
        }
        logD("provideRemoveData ${adapter.data.size}")
        // The listener gets the requested count, which can be more than the number of entries
        // actually removed.
        srtDataProvideListener?.provideRemoveData(count)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the icon cache that prepareSuccess initialized.
        MsgCustomStyleIconCache.release()
    }
}
