/*
 * Drives an AI class study plan screen as the view half of an MVP pair: initView wires a stage
 * bubble tab, a week indicator strip and two lists to presenter requests, and loadData starts
 * things off by asking for stage labels. Results come back through the provide methods, which fill
 * the adapters, pick the selected tab, and switch the week panel between its data and empty views.
 */
package com.elrelio.logic.module.study.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.color
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.ifNullOrEmpty
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.view.BubbleTabItem
import com.elrelio.logic.module.ai.view.HorizontalBubbleTab
import com.elrelio.logic.module.study.adapter.AIClassStudyPlanSubjectProgressAdapter
import com.elrelio.logic.module.study.adapter.AIStageDescriptionBean
import com.elrelio.logic.module.study.adapter.AIStudyPlanWeekLabelAdapter
import com.elrelio.logic.module.study.constracts.AIClassStudyPlanPresenter
import com.elrelio.logic.module.study.constracts.AIClassStudyPlanView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.widget.CustomTextView
import com.elrelio.service_lib.api.bean.AidxWeekSpanVo
import com.elrelio.service_lib.api.bean.AidxWeekVo

class AIClassStudyPlanFragment : BaseMvpFragment<AIClassStudyPlanPresenter>(), AIClassStudyPlanView {
    /**
     * This adapter holds the stage details and forwards refresh-icon taps; weekAdapter is a second
     * instance of the same class for the week's item list.
     */
    private val stageAdapter: AIClassStudyPlanSubjectProgressAdapter =
        AIClassStudyPlanSubjectProgressAdapter()
    private val weekAdapter: AIClassStudyPlanSubjectProgressAdapter =
        AIClassStudyPlanSubjectProgressAdapter()
    private val indicatorAdapter: AIStudyPlanWeekLabelAdapter = AIStudyPlanWeekLabelAdapter()
    override fun provideViewRes(): Int {
        return R.layout.fragment_ai_class_study_plan
    }

    override fun providePresenter(): AIClassStudyPlanPresenter {
        return AIClassStudyPlanPresenter(this)
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun initView() {
        // Only the refresh icon is handled, and a row that is not an AIStageDescriptionBean
        // reaches the presenter as null through the safe cast.
        stageAdapter.setOnItemChildClickListener { _, v, p ->
            if (v.id == R.id.iv_refresh) {
                getPresenter()?.onRefresh(stageAdapter.data[p] as? AIStageDescriptionBean)
            }
        }
        requireView().findViewById<HorizontalBubbleTab>(R.id.bubble_tab)
            .onTabSelected = { _, item ->
                getPresenter()?.getStagePlanByIndex(item.tag?.toString()?.toInt())
            }
        // The indicator's flag and ai value are handed to the presenter unchanged.
        indicatorAdapter.onRefreshList = { isCurrent, ai ->
            getPresenter()?.getWeekInfoByIndex(
                isCurrent,
                ai
            )
        }
        requireView().findViewById<RecyclerView>(R.id.rv_indicator).adapter = indicatorAdapter

        val rvSubjectProgress = requireView().findViewById<RecyclerView>(R.id.rv_subject_progress)
        rvSubjectProgress.layoutManager = LinearLayoutManager(requireContext())
        rvSubjectProgress.adapter = stageAdapter

        val rvWeekPlan = requireView().findViewById<RecyclerView>(R.id.rv_week_plan)
        rvWeekPlan.layoutManager = LinearLayoutManager(requireContext())
        rvWeekPlan.adapter = weekAdapter
    }

    override fun loadData() {
        // Only the labels are requested here; the other lists fill when the presenter calls the
        // provide methods below.
        getPresenter()?.fetchStagePlanLabel()
    }

    override fun provideStagePlanLabel(labels: List<BubbleTabItem>, index: Int) {
        // index picks which of the new tabs starts selected.
        requireView().findViewById<HorizontalBubbleTab>(R.id.bubble_tab).setTabs(labels, index)
    }

    override fun provideStageDetail(stageInfo: List<MultiItemEntity>) {
        stageAdapter.setNewData(stageInfo)
    }

    override fun provideWeekList(stageInfo: List<AidxWeekSpanVo>?) {
        // A null or empty list keeps the previous weeks on screen and skips scrolling.
        if (stageInfo.isNullOrEmpty()) return
        indicatorAdapter.setNewData(stageInfo)
        scrollToCurrentWeek()
    }

    // Scrolls the week indicator to the current week if it is not already visible.
    private fun scrollToCurrentWeek() {
        val data = indicatorAdapter.data
        // Elements may be null and then never match; for weeks [w0, w1, w2] with only w2 flagged,
        // index is 2.
        val index = data.indexOfFirst { it?.curWeekFlag == true }
        if (index == -1) return
        // Posting waits until the new data has been laid out, so the visible range is read from
        // the new items.
        val rv = requireView().findViewById<RecyclerView>(R.id.rv_indicator)
        rv.post {
            // If the strip does not use a LinearLayoutManager, no scroll happens.
            val lm = rv.layoutManager as? LinearLayoutManager ?: return@post
            val first = lm.findFirstVisibleItemPosition()
            val last = lm.findLastVisibleItemPosition()
            // With positions 0..3 visible and index 5, the strip scrolls; with index 2 it stays
            // put.
            if (index !in first..last) {
                rv.smoothScrollToPosition(index)
            }
        }
    }

    override fun provideWeekDetail(
        currentFlag: Boolean,
        weekVo: AidxWeekVo,
        weekInfo: List<MultiItemEntity>
    ) {
        // Shows the data panel and hides the empty image, the reverse of provideWeekEmpty.
        requireView().findViewById<LinearLayout>(R.id.ll_week_data).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_week_empty).visibility = View.GONE
        // Past or future weeks show "finished/planned" with the finished part large, bold and in
        // the primary color, e.g. "3h/5h"; the current week shows only the finished value, and any
        // missing value becomes "--".
        if (!currentFlag) {
            requireView().findViewById<CustomTextView>(R.id.tv_week_study_long).text =
                SpanUtils().append(weekVo.timeLongFinishName.ifNullOrEmpty { "--" })
                    .setTypeface(requireContext().getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                    .setBold()
                    .setForegroundColor(requireContext().color(R.color.mba_primary_text_color))
                    .setFontSize(18, true)
                    .append("/" + weekVo.timeLongRealName.ifNullOrEmpty { "--" })
                    .setFontSize(13, true)
                    .setForegroundColor(requireContext().color(R.color.mba_three_text_color))
                    .create()
            requireView().findViewById<CustomTextView>(R.id.tv_week_ques_count).text =
                SpanUtils().append(weekVo.quesCntFinish?.toString() ?: "--")
                    .setTypeface(requireContext().getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                    .setBold()
                    .setForegroundColor(requireContext().color(R.color.mba_primary_text_color))
                    .setFontSize(18, true)
                    .append("/${weekVo.quesCntReal?.toString() ?: "--"}")
                    .setFontSize(13, true)
                    .setForegroundColor(requireContext().color(R.color.mba_three_text_color))
                    .create()
        } else {
            requireView().findViewById<CustomTextView>(R.id.tv_week_study_long).text =
                weekVo.timeLongFinishName.ifNullOrEmpty { "--" }
            requireView().findViewById<CustomTextView>(R.id.tv_week_ques_count).text =
                weekVo.quesCntFinish?.toString() ?: "--"
        }
        // A null correct value still gets the percent sign, giving "--%".
        requireView().findViewById<CustomTextView>(R.id.tv_week_right).text =
            "${weekVo.quesCntRight?.toString() ?: "--"}%"
        // A missing AI summary clears the text instead of leaving the previous week's summary.
        requireView().findViewById<TextView>(R.id.tv_week_summary).text = weekVo.summaryAi ?: ""
        weekAdapter.setNewData(weekInfo)
    }

    override fun provideWeekEmpty() {
        // Only visibility changes here; the old texts and weekAdapter items stay in place behind
        // the empty image.
        requireView().findViewById<LinearLayout>(R.id.ll_week_data).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_week_empty).visibility = View.VISIBLE
    }

    override fun showThisWeek(flag: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.ll_this_week).visibility =
            if (flag) View.VISIBLE else View.GONE
    }


}
