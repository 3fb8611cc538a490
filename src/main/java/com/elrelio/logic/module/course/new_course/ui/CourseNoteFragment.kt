/*
 * Embeds the same two note tabs as a nested fragment and forwards playback and refresh calls from
 * its host to the matching tab. Arguments supply the course id and, optionally, a note type and
 * id. After the pager is built, a posted task opens the tab for that type and hands the id to it.
 * Each host-facing method delegates to one tab fragment, creating it on first use.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.contracts.CourseNotePresenter
import com.elrelio.logic.module.course.new_course.contracts.CourseNoteView
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.widget.adapter.NoteSingleTextAdapter
import com.elrelio.service_lib.api.bean.CorrelationNote
import com.elrelio.service_lib.api.bean.NotePlayInfo
import com.elrelio.service_lib.api.bean.Section
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.ScrollIndicatorView
import com.shizhefei.view.indicator.slidebar.DrawableBar

class CourseNoteFragment : BaseMvpFragment<CourseNotePresenter>(), CourseNoteView {
    private var courseId = ""

    //跳转到笔记指定项需要
    private var outerNoteType = ""
    /**
     * Both default to empty; newInstance sets only course_id, so a fragment made through it opens
     * the user's-notes tab with an empty note id.
     */
    private var outerNoteId = ""


    /**
     * If the host calls a forwarding method before parseParam runs, the tab is built with an empty
     * courseId.
     */
    private val mineNoteFragment by lazy {
        MineNoteFragment.newInstance(courseId, true)
    }

    private val mbaNoteFragment by lazy {
        MbaNoteFragment.newInstance(courseId, true)
    }

    override fun parseParam() {
        arguments?.apply {
            courseId = getString("course_id") ?: ""
            //有对应note的byId说明是通过跳转进来
            outerNoteType = getString("note_type") ?: ""
            outerNoteId = getString("noteId") ?: ""
        }

    }

    override fun initView() {
        //初始化tab
        initTab()
    }

    override fun loadData() {

    }

    override fun providePresenter(): CourseNotePresenter {
        return CourseNotePresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_course_tab_note
    }

    override fun useEventBus(): Boolean {
        return false
    }

    private fun initTab() {
        val titles = arrayListOf<CharSequence>(
            getString(R.string.course_mine_note),
            getString(R.string.course_related_note)
        )
        val fragmentList = arrayListOf<Fragment>(mineNoteFragment, mbaNoteFragment)

        // requireView throws if the view has not been created, so initTab is valid only once the
        // fragment's view exists.
        requireView().findViewById<ScrollIndicatorView>(R.id.vp_indicator).setSplitAuto(false)

        requireView().findViewById<ScrollIndicatorView>(R.id.vp_indicator).setScrollBar(DrawableBar(requireActivity(), R.drawable.shape_tab_scroll_bar_height_2dp))

        requireView().findViewById<ScrollIndicatorView>(R.id.vp_indicator).setOnTransitionListener(
            MBATabTextTransitionListener(
                resources.getColor(R.color.mba_three_text_color),
                resources.getColor(R.color.mba_primary_text_color),
                resources.getDimension(R.dimen.textSizeSmall),
                resources.getDimension(R.dimen.textSize13),
                0f,
                0f,
                false,
                false,
                R.id.tab_text
            )
        )

        val indicatorViewPager = IndicatorViewPager(
            requireView().findViewById<ScrollIndicatorView>(R.id.vp_indicator),
            requireView().findViewById<ViewPager>(R.id.viewPager)
        )
        // childFragmentManager is used because the tab fragments are nested inside this fragment.
        indicatorViewPager.setAdapter(NoteSingleTextAdapter(requireActivity(), fragmentList, titles, childFragmentManager))

        indicatorViewPager.setPageOffscreenLimit(fragmentList.size)
        indicatorViewPager.setOnIndicatorPageChangeListener { _, _ ->

        }

        // Posting defers the tab switch to a later message-loop turn, after the current setup has
        // finished. Only the exact value related_note selects index 1; any other value, including
        // empty, selects index 0.
        requireView().findViewById<ViewPager>(R.id.viewPager).post {
            //跳转到指定的笔记
            if (outerNoteType == "related_note") {
                mbaNoteFragment.setOuterNoteId(outerNoteId)
                requireView().findViewById<ViewPager>(R.id.viewPager)?.setCurrentItem(1, false)
            } else {
                mineNoteFragment.setOuterNoteId(outerNoteId)
                requireView().findViewById<ViewPager>(R.id.viewPager)?.setCurrentItem(0, false)
            }
        }
    }

    /**
     * 播放结束，查找下一个可播放的章节
     *
     * @param mCurSection 当前结束章节
     */
    suspend fun playSectionEnd(mCurSection: Section): NotePlayInfo? {
        // Delegates to the user's-notes tab, which decides which section plays next after
        // mCurSection.
        return mineNoteFragment.findNextPlayableSection(mCurSection)
    }

    /**
     * 刷新相关笔记列表数据
     *
     * @param newNote 更新笔记
     */
    fun refreshMarkToList(newNote: CorrelationNote) {
        // Goes to the related-notes tab only.
        mbaNoteFragment.refreshMarkToList(newNote)
    }

    /**
     * 刷新试用次数
     *
     * @param tryTimeLeft 剩余次数
     */
    fun refreshNoteTryLeft(tryTimeLeft: Int) {
        // The trial count, like the list refresh below, goes to the user's-notes tab.
        mineNoteFragment.refreshNoteTryLeft(tryTimeLeft)
    }

    /**
     * 刷新笔记列表数据
     */
    fun refreshNoteList() {
        mineNoteFragment.refreshNoteList()
    }

    companion object {
        @JvmStatic
        fun newInstance(courseId: String) = CourseNoteFragment().apply {
            arguments = Bundle().apply {
                putString("course_id", courseId)
            }
        }
    }
}
