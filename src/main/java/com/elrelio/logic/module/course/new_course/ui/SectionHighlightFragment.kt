/*
 * Shows the list of highlights for the current course section inside the course player. A header
 * offers a font-size control and a handouts-download button, and a footer offers after-class
 * homework. All data comes from the activity-scoped CoursePlayerViewModel: collectors started on
 * first visibility feed the list, react to selection changes and apply font size. Clicking an item
 * asks the activity to seek playback and tells the view model which highlight is now selected.
 * Because the adapter holds a header, every list index is shifted by headerCount before it is used
 * as an adapter position.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.elneren.common.ext.dp
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.SectionHighlightAdapter
import com.elrelio.logic.module.course.new_course.CoursePlayerViewModel
import com.elrelio.logic.module.course.new_course.HandoutFontSizeView
import com.elrelio.logic.module.course.new_course.contracts.SectionHighlightPresenter
import com.elrelio.logic.module.course.new_course.contracts.SectionHighlightView
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.module.player.utils.OnAfterClassCallback
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.service_lib.api.bean.SectionHighlight
import com.elrelio.service_lib.api.bean.SectionHomeWork

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.take

import org.simple.eventbus.Subscriber

class SectionHighlightFragment :
    BaseMvpFragment<SectionHighlightPresenter>(),
    SectionHighlightView {

    /**
     * Both factories store the layout mode under the "isLand" argument key, which loadData reads
     * back, defaulting to false when it is absent.
     */
    companion object {
        @JvmStatic
        fun newLandInstance() = SectionHighlightFragment().also {
            val bundle = Bundle()
            bundle.putBoolean("isLand", true)
            it.arguments = bundle
        }

        fun newPortInstance() = SectionHighlightFragment().also {
            val bundle = Bundle()
            bundle.putBoolean("isLand", false)
            it.arguments = bundle
        }
    }

    private var isLand = false

    /**
     * Set by the owner of the fragment; while it is null, the homework button click does nothing.
     */
    var onAfterClassCallback: OnAfterClassCallback? = null

    /**
     * Scoped to the activity, so any fragment of the same activity that asks for
     * CoursePlayerViewModel shares this instance and its flows.
     */
    private val viewModel: CoursePlayerViewModel by lazy {
        ViewModelProvider(requireActivity()).get(CoursePlayerViewModel::class.java)
    }

    /**
     * Built once on first access and reads isLand at that moment; later changes to isLand do not
     * rebuild the header.
     */
    private val headerView: View by lazy {
        View.inflate(
            requireContext(),
            R.layout.view_font_size_and_download_honouts,
            null
        ).apply {
            if (isLand) {
                // In landscape the font-size view is taken out of the header, so later lookups of
                // R.id.view_font_size on the header return null and are called with ?.
                findViewById<LinearLayout>(R.id.containerview).removeView(findViewById<HandoutFontSizeView>(R.id.view_font_size))
            } else {
                findViewById<HandoutFontSizeView>(R.id.view_font_size).apply {
                    this.onFontSizeCallBack = {
                        viewModel.onChangeFontSize(it)
                    }
                }
            }
            findViewById<TextView>(R.id.btn_handouts_download).click {
                (activity as? CoursePlayerActivity).apply {
                    this?.jumpHandouts()
                }
            }
        }
    }

    /**
     * Header, empty view and click handlers are attached once, when initView first touches this
     * property.
     */
    private val sectionHighlightAdapter: SectionHighlightAdapter by lazy {
        SectionHighlightAdapter().apply {
            addHeaderView(this@SectionHighlightFragment.headerView)
            setEmptyView(
                ComEmptyView.EmptyViewBuilder(requireContext())
                    .setAlignParentTop(R.dimen.margin70)
                    .setIcon(R.drawable.empty_handout)
                    .setMsg(R.string.current_section_not_highlight)
                    .build()
            )
            setOnItemClickListener { adapter, _, position ->
                onSectionHighlightClick(adapter, position)
            }
            // A child click counts as a highlight click only when it comes from R.id.tv_position;
            // other child views are ignored.
            setOnItemChildClickListener { adapter, view, position ->
                if (view.id == R.id.tv_position) {
                    onSectionHighlightClick(adapter, position)
                }
            }
        }
    }

    /**
     * Offset from a list index to an adapter position; for example, with one header, highlight
     * index 2 is adapter position 3.
     */
    private val headerCount: Int
        get() = sectionHighlightAdapter.headerLayoutCount

    override fun providePresenter(): SectionHighlightPresenter =
        SectionHighlightPresenter(this)

    override fun provideViewRes(): Int = R.layout.fragment_section_highlight

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = sectionHighlightAdapter
        }
        // Decides at start-up whether the list or the plus-membership panel is visible; event 27
        // in subEventBus re-runs the same check.
        showAIEmpty()
        requireView().findViewById<TextView>(R.id.tv_buy_plus).click {
            internalStartActivity(
                requireActivity(),
                PlusCenterActivity::class.java,
                "from_source" to getViewName(this)
            )
        }
    }

    private fun onSectionHighlightClick(adapter: BaseQuickAdapter<*, *>, position: Int) {
        // A missing or non-SectionHighlight item, or an already selected one, ends the click with
        // no seek and no view-model update.
        val highlight = adapter.data[position] as? SectionHighlight
        if (highlight == null) return
        if (highlight.isSelected) return
        (activity as? CoursePlayerActivity)?.apply {
            this.onSeekTime(highlight.startTimeNum.toFloat())
        }
        // The view model then publishes a highlightDiff, which onVisible uses to refresh the old
        // and new rows.
        viewModel.seekToHighlight(position)
    }

    override fun loadData() {
        isLand = arguments?.getBoolean("isLand") ?: false
        // Landscape uses 64dp top and 30dp bottom padding; portrait uses 120dp and 190dp.
        requireView().findViewById<LinearLayout>(R.id.ll_ai_plus)
            .setPadding(0, if (isLand) 64.dp else 120.dp, 0, if (isLand) 30.dp else 190.dp)
    }

    /**
     * A non-null homework fills and shows the footer's homework layout, while null hides it
     * through the elvis branch at the end.
     */
    private fun setFooterHomework(homework: SectionHomeWork?) {
        val homeworkLayout = homework?.let { work ->
            requireView().findViewById<View>(R.id.footer_view)
                .findViewById<ConstraintLayout>(R.id.homework_layout)
                .apply {
                    visibility = View.VISIBLE
                    // Type 1 shows the data variant with no question count; every other type is
                    // treated as a practice exercise.
                    if (work.homeworkType == 1) {
                        findViewById<ImageView>(R.id.icon_1).setImageResource(R.drawable.iv_after_class_datum)
                        findViewById<TextView>(R.id.tv_ques_knowledge_title).text = "课后资料"
                        findViewById<TextView>(R.id.tv_ques_count).visibility = View.GONE
                        findViewById<TextView>(R.id.btn_go_ques).text =
                            "去查看"
                    } else {
                        findViewById<ImageView>(R.id.icon_1).setImageResource(R.drawable.ic_knowledge_ques)
                        findViewById<TextView>(R.id.tv_ques_knowledge_title).text = "课后练习"
                        findViewById<TextView>(R.id.tv_ques_count).visibility = View.VISIBLE
                        // The exercise counts as started when it is finished or has a positive
                        // history id, where a null id is treated as 0; only then is the correct
                        // count shown.
                        if (work.isFinish || (work.quesHistoryId ?: 0) > 0) {
                            findViewById<TextView>(R.id.btn_go_ques).text = "去查看"
                            findViewById<TextView>(R.id.tv_ques_count).text =
                                "答对${work.quesCorrectCnt}/共${work.quesNum}题"
                        } else {
                            findViewById<TextView>(R.id.btn_go_ques).text =
                                "去练习"
                            findViewById<TextView>(R.id.tv_ques_count).text = "共${work.quesNum}题"
                        }
                    }
                    findViewById<TextView>(R.id.btn_go_ques).click {
                        onAfterClassCallback?.onClickAfterClass(work)
                    }
                }
        }
        homeworkLayout
            ?: requireView().findViewById<View>(R.id.footer_view)
                .findViewById<ConstraintLayout>(R.id.homework_layout)
                .apply {
                    visibility = View.GONE
                }
    }

    /**
     * Collectors are registered only on the first visibility so that repeated visibility does not
     * stack duplicate collectors; launchWhenStarted suspends them while the fragment is below
     * STARTED.
     */
    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        if (!isFirstVisible) return
        lifecycleScope.launchWhenStarted {
            viewModel.highlights.collect { highlights ->
                sectionHighlightAdapter.setNewData(highlights)
                // After new data arrives, the first selected highlight, if any, is scrolled into
                // view at its header-adjusted position.
                val targetIndex = highlights.indexOfFirst {
                    it.isSelected
                }
                if (targetIndex != -1) {
                    scrollToPosition(targetIndex + headerCount)
                }
            }
        }
        lifecycleScope.launchWhenStarted {
            // Only the first combined pair is taken: the footer stays hidden unless the first
            // highlight list is non-empty. Later homework changes update only the homework layout
            // through the next collector, not the footer's visibility.
            viewModel.highlights.combine(viewModel.homework) { highlights, homework ->
                highlights to homework
            }.take(1).collect { (highlights, homework) ->
                requireView().findViewById<View>(R.id.footer_view).visibility = View.GONE
                if (highlights.isNotEmpty()) {
                    setFooterHomework(homework)
                    requireView().findViewById<View>(R.id.footer_view).visibility = View.VISIBLE
                }
            }
        }
        lifecycleScope.launchWhenStarted {
            viewModel.homework.collect { homework ->
                setFooterHomework(homework)
            }
        }
        lifecycleScope.launchWhenStarted {
            // A null diff is skipped. A negative oldIndex or newIndex means there is no row to
            // refresh on that side.
            viewModel.highlightDiff.collect { diff ->
                if (diff == null) return@collect
                if (diff.oldIndex >= 0) {
                    sectionHighlightAdapter.notifyItemChanged(diff.oldIndex + headerCount)
                }
                if (diff.newIndex >= 0) {
                    sectionHighlightAdapter.notifyItemChanged(diff.newIndex + headerCount)
                }
                if (diff.needScroll) {
                    scrollToPosition(diff.newIndex + headerCount)
                }
            }
        }
        lifecycleScope.launchWhenStarted {
            // Font size changes rebind every row, because the adapter is told that its whole data
            // set changed.
            viewModel.handoutsFontSize.collect { fontSize ->
                // The font size view is removed from the header in landscape
                headerView.findViewById<HandoutFontSizeView>(R.id.view_font_size)
                    .apply {
                        this?.onChangeFontSize(fontSize)
                    }
                sectionHighlightAdapter
                    .changeFontSize(fontSize)
                    .notifyDataSetChanged()
            }
        }
    }

    /**
     * The header's font-size view is dismissed before scrolling, and in landscape that view is
     * absent so the call is skipped. An offset of -10 puts the row 10 pixels above the list's top
     * edge.
     */
    private fun scrollToPosition(pos: Int) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        headerView.findViewById<HandoutFontSizeView>(R.id.view_font_size).apply {
            this?.dismiss()
        }
        (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(pos, -10)
    }

    /**
     * The plus panel is shown only to non-plus members on a course whose isFree is true, and a
     * null course detail counts as not free. The hint and the list are visible exactly when the
     * plus panel is hidden.
     */
    private fun showAIEmpty() {
        requireView().findViewById<LinearLayout>(R.id.ll_ai_plus).visibility =
            if (!UserController.isPlusMember() && viewModel.courseDetail?.isFree == true) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_ai_hint).visibility =
            if (requireView().findViewById<LinearLayout>(R.id.ll_ai_plus).visibility != View.VISIBLE) View.VISIBLE else View.GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility =
            if (requireView().findViewById<LinearLayout>(R.id.ll_ai_plus).visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    @Subscriber
    fun subEventBus(event: BusEvent) {
        when (event.eventId) {
            BusEvent.EVENT_UPDATE_USER_PROFILE -> {
                showAIEmpty()
            }
        }
    }

    /**
     * Enables delivery of BusEvent to subEventBus.
     */
    override fun useEventBus(): Boolean = true
}
