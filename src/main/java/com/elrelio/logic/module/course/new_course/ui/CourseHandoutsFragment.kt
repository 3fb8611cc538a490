/*
 * Shows the handouts of the current course section in a RecyclerView and keeps it in step with
 * CoursePlayerViewModel, which is scoped to the host activity and so shared with the player. Once
 * the fragment first becomes visible, three view-model flows drive the list: the full handout
 * list, a diff naming which rows changed their current state, and the font size. Taps flow the
 * other way: item taps seek the player through CoursePlayerActivity and report the position to the
 * view model, and mark taps go through the view model to the presenter and the event bus. The
 * adapter's header row offsets every data index by headerCount whenever an adapter position is
 * needed.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.setPaddingBottom
import com.elneren.common.ext.setPaddingTop
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.HandoutsAdapter
import com.elrelio.logic.module.course.new_course.CoursePlayerViewModel
import com.elrelio.logic.module.course.new_course.HandoutFontSizeView
import com.elrelio.logic.module.course.new_course.contracts.CourseHandoutsPresenter
import com.elrelio.logic.module.course.new_course.contracts.CourseHandoutsView
import com.elrelio.logic.module.course.ui.LandVideoPlayerActivity
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.service_lib.api.bean.HandoutsModel
import com.elrelio.service_lib.api.bean.NoteUserSignSoResp

import kotlinx.coroutines.flow.collect

import org.simple.eventbus.Subscriber

class CourseHandoutsFragment : BaseMvpFragment<CourseHandoutsPresenter>(), CourseHandoutsView {
    /**
     * Built lazily on first use by handoutsAdapter, so it needs an attached context. When the
     * "isLand" argument is true the font size control is removed from the layout, which is why
     * every later lookup of view_font_size uses a safe call.
     */
    private val headerView: View by lazy {
        View.inflate(requireContext(), R.layout.view_font_size_and_download_honouts, null).also {
            it.findViewById<TextView>(R.id.btn_handouts_download).visible()
            if (arguments?.getBoolean("isLand") == true) {
                it.findViewById<LinearLayout>(R.id.containerview)
                    .removeView(it.findViewById<HandoutFontSizeView>(R.id.view_font_size))
            } else {
                it.findViewById<HandoutFontSizeView>(R.id.view_font_size).onFontSizeCallBack = {
                    // Here `it` is the chosen font size, not the header view; the view model
                    // receives it and the handoutsFontSize collector applies it to the list.
                    viewModel.onChangeFontSize(it)
                }
            }
            // The tap is ignored unless the host activity is a CoursePlayerActivity, because the
            // safe cast then yields null.
            it.findViewById<TextView>(R.id.btn_handouts_download).click {
                (activity as? CoursePlayerActivity)?.jumpHandouts()
            }
        }
    }

    /**
     * Adds a fixed "load finished" footer, the header and an empty view shown when the section has
     * no handouts.
     */
    private val handoutsAdapter: HandoutsAdapter by lazy {
        HandoutsAdapter(R.layout.item_handouts).apply {
            val footerView = TextView(requireContext()).apply {
                text = getString(R.string.course_card_bottom_load_finish)
                setTextColor(requireContext().color(R.color.mba_prompt_text_color))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                gravity = Gravity.CENTER
                setPaddingTop(12.dp)
                setPaddingBottom(24.dp)
            }
            addFooterView(footerView)
            addHeaderView(headerView)
            setEmptyView(
                ComEmptyView.EmptyViewBuilder(requireContext())
                    .setAlignParentTop(R.dimen.margin70)
                    .setIcon(R.drawable.empty_handout)
                    .setMsg(R.string.current_section_not_handouts)
                    .build()
            )

            // Tapping the row that is already current does nothing; any other row seeks the player
            // to its jumpTime and passes the position to the view model.
            setOnItemClickListener { adapter, view, position ->
                val handoutsModel = adapter.data[position] as? HandoutsModel ?: return@setOnItemClickListener
                (activity as? CoursePlayerActivity)?.let {
                    //如果点击不是当前项则seek到对应时间，并通知标记
                    if (!handoutsModel.isCurrent) {
                        it.onSeekTime(handoutsModel.jumpTime.toFloat())
                        viewModel.seekToHandout(position)
                    }
                }
            }

            setOnItemChildClickListener { adapter, view, position ->
                val handoutsData = adapter.data[position] as? HandoutsModel ?: return@setOnItemChildClickListener

                when (view.id) {
                    R.id.tv_knowledge_point -> {//知识点
                        internalStartActivity(
                            requireActivity(),
                            LandVideoPlayerActivity::class.java,
                            arrayOf("fileId" to handoutsData.fileId)
                        )
                    }

                    // Both lambdas send a NoteUserSignSoResp with the negated userSign, meaning
                    // the requested new state: a row with userSign true sends false. The first
                    // goes to the presenter, the trailing one is posted as bus event 126.
                    R.id.tv_mark_note -> {//标记
                        viewModel.switchRelatedNoteMark({
                            presenter?.updateRelatedNoteMark(
                                NoteUserSignSoResp(
                                    !handoutsData.userSign,
                                    handoutsData.noteSectionId
                                )
                            )
                        }, handoutsData.userSign, handoutsData.noteSectionId) {
                            postEvent(
                                BusEvent(
                                    BusEvent.EVENT_REFRESH_MBA_NOTE_FROM_HANDOUTS,
                                    NoteUserSignSoResp(
                                        !handoutsData.userSign,
                                        handoutsData.noteSectionId
                                    )
                                )
                            )
                        }
                    }
                }
            }

            // The flag is true when an image preview is about to show and false when it closes, so
            // video pauses during the preview and resumes afterwards.
            onPreImageDisplayCallback = {
                if (it) {
                    (activity as? CoursePlayerActivity)?.handoutNeedVideoPause()
                }
                if (!it) {
                    (activity as? CoursePlayerActivity)?.handoutNeedVideoResume()
                }
            }
        }
    }

    /**
     * A data index i is adapter position i + headerCount; with the single header counted as 1,
     * handout 3 is position 4.
     */
    private val headerCount: Int
        get() = handoutsAdapter.headerLayoutCount
    /**
     * Taken from the activity's ViewModelProvider so this fragment and the player share one
     * instance.
     */
    private val viewModel: CoursePlayerViewModel by lazy {
        ViewModelProvider(requireActivity()).get(CoursePlayerViewModel::class.java)
    }


    override fun useEventBus(): Boolean = true

    override fun providePresenter(): CourseHandoutsPresenter {
        return CourseHandoutsPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_course_handouts
    }

    override fun initView() {
        // Runs after the fragment view exists, so the non-null assertion holds here.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireContext())
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = handoutsAdapter
    }

    override fun loadData() {

    }

    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        // Collectors are launched only on the first visibility so repeated visibility changes do
        // not register duplicates; launchWhenStarted suspends them while the fragment is not
        // started.
        if (isFirstVisible) {
            lifecycleScope.launchWhenStarted {
                viewModel.handouts.collect {
                    handoutsAdapter.setNewData(it)
                    // indexOfFirst returns -1 when no handout is current, and the scroll is then
                    // skipped.
                    val currentIndex = it.indexOfFirst { it.isCurrent }
                    if (currentIndex != -1) {
                        scrollToPosition(currentIndex + headerCount)
                    }
                }
            }

            lifecycleScope.launchWhenStarted {
                viewModel.handoutDiff.collect {
                    //更新当前播放的讲义
                    if (it == null) {
                        return@collect
                    }
                    // A negative index means no row on that side of the change; only the affected
                    // rows are redrawn, not the whole list.
                    if (it.oldIndex >= 0) {
                        handoutsAdapter.notifyItemChanged(it.oldIndex + headerCount)
                    }
                    if (it.newIndex >= 0) {
                        handoutsAdapter.notifyItemChanged(it.newIndex + headerCount)
                    }

                    if (it.needScroll) {
                        scrollToPosition(it.newIndex + headerCount)
                    }
                }
            }
            lifecycleScope.launchWhenStarted {
                viewModel.handoutsFontSize.collect {
                    headerView.findViewById<HandoutFontSizeView>(R.id.view_font_size)?.onChangeFontSize(it)
                    // changeFontSize returns the adapter, allowing the chained call; a full
                    // refresh is used because every row's text size changes.
                    handoutsAdapter.changeFontSize(it).notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Any open font size control is dismissed before jumping; in landscape the lookup yields null
     * and this step is skipped.
     */
    private fun scrollToPosition(pos: Int) {
        val rv = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        val fontSizeView = headerView.findViewById<HandoutFontSizeView>(R.id.view_font_size)
        fontSizeView?.dismiss()
        (rv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(pos, -1)
    }

    /**
     * Receives bus events because useEventBus returns true; only event id 128 is handled, passing
     * its payload to the view model, and other ids are ignored.
     */
    @Subscriber
    private fun handleEvent(event: BusEvent) {
        when (event.eventId) {
            BusEvent.EVENT_REFRESH_MBA_NOTE_FROM_NOTE -> {
                viewModel.updateNoteMark(event.obg)
            }
        }
    }

    /**
     * Each factory sets the "isLand" argument that headerView reads to decide whether the font
     * size control stays in the header.
     */
    companion object {
        @JvmStatic
        fun newLandInstance(): CourseHandoutsFragment {
            val fragment = CourseHandoutsFragment()
            fragment.arguments = Bundle().apply {
                putBoolean("isLand", true)
            }
            return fragment
        }

        fun newPortInstance(): CourseHandoutsFragment {
            val fragment = CourseHandoutsFragment()
            fragment.arguments = Bundle().apply {
                putBoolean("isLand", false)
            }
            return fragment
        }
    }
}
