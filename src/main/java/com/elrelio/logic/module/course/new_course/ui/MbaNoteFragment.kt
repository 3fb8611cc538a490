/*
 * Shows a course's notes in an expandable list and leaves loading, marking and expand/scroll
 * decisions to MbaNotePresenter, which reports back through the MbaNoteView callbacks. newInstance
 * stores the arguments, parseParam reads them, and initView binds the adapter and the "mine" tag
 * toggle. The first time the fragment becomes visible it asks for notes. Each delivery then runs a
 * posted chain: provideMbaNote asks the presenter which chapter to expand, expandMbaChapter asks
 * where to scroll, and scrollMbaNoteChapter scrolls there. Tapping the tag goes through the
 * presenter to changeNoteTagStyle, which restyles the tag and reloads with the new flag.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.common.ui.NestLinearLayoutManager
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.adapter.NewCourseMbaNoteAdapter
import com.elrelio.logic.module.course.new_course.contracts.MbaNotePresenter
import com.elrelio.logic.module.course.new_course.contracts.MbaNoteView
import com.elrelio.logic.module.course.ui.LandVideoPlayerActivity
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.CorrelationNote
import com.elrelio.service_lib.api.bean.RelatedNoteListBean
import kotlinx.android.synthetic.main.fragment_mba_note.*
import org.simple.eventbus.Subscriber

/**
 * 笔记
 */
class MbaNoteFragment : BaseMvpFragment<MbaNotePresenter>(), MbaNoteView {

    /**
     * Set by parseParam, which must run before the adapter is first built, because the adapter
     * receives this value only once, at construction.
     */
    private var isDetailFrom = false

    /**
     * Built on first access and bound straight to mba_recycler, so it must not be touched before
     * the view exists; NONE skips locking because only the UI thread reaches it.
     */
    private val mbaNoteAdapter by lazy(LazyThreadSafetyMode.NONE) {
        NewCourseMbaNoteAdapter(null, isDetailFrom).apply {
            bindToRecyclerView(mba_recycler)
            setOnItemChildClickListener { adapter, view, position ->
                adapter.getItem(position)?.let {
                    // Only RelatedNoteListBean rows react to child clicks; taps on other item
                    // types fall through and do nothing.
                    when (it) {
                        is RelatedNoteListBean -> {
                            when (view.id) {
                                R.id.tv_related_note_mark -> {
                                    // Marking is delegated so the presenter can update state and
                                    // call back into this view.
                                    presenter?.switchRelatedNoteMark(it)
                                }
                                R.id.tv_related_note_time -> {
                                    MbaRouter.routerWithUrl(it.routeUrl)
                                }
                                R.id.tv_related_note_video -> {
                                    requireActivity().internalStartActivity(
                                            LandVideoPlayerActivity::class.java,
                                            "fileId" to it.fileId
                                    )
                                }
                            }
                        }
                    }

                }
            }
            // Shown by the adapter whenever the note list it holds is empty.
            setEmptyView(ComEmptyView.EmptyViewBuilder(requireContext())
                    .setCenterInParentOffset()
                    .setTitle(R.string.mine_note_empty_title)
                    .setMsg(R.string.mine_note_empty_mba_content)
                    .setIcon(R.drawable.empty_mab_note)
                    .build())
        }
    }

    /**
     * Stays empty if the arguments carry no course id.
     */
    private var courseId = ""

    private var showTag = true

    /**
     * 解析参数
     */
    override fun parseParam() {
        arguments?.apply {
            courseId = getString("course_id") ?: ""
            isDetailFrom = getBoolean("note_from_page")
            // The default of true matches newInstance, so an argument bundle without this key
            // still shows the tag bar.
            showTag = getBoolean("mba_note_show_mine_mark", true)
        }
    }

    override fun providePresenter() = MbaNotePresenter(this)

    /**
     * 初始化界面
     */
    override fun initView() {
        tv_note_tag.click {
            presenter?.changeMakeState()
        }
        mba_recycler.apply {
            layoutManager = NestLinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
            adapter = mbaNoteAdapter
        }
        // When showTag is false the tag bar is not made visible here, and the first load passes
        // true instead.
        if (showTag) {
            layout_note_tag.visible()
            // The toggle always starts in the unchecked style; only changeNoteTagStyle switches it
            // to checked.
            noteSwitchTagView(tv_note_tag, false)
        }
    }

    /**
     * 切换笔记的标记按钮
     */
    private fun noteSwitchTagView(textView: TextView, check: Boolean) {
        // Checked gives bold text in the theme colour; unchecked gives normal weight in the
        // secondary text colour. Both use a rounded 12f background and differ only in fill.
        val drawable = if (check) {
            textView.typeface = Typeface.DEFAULT_BOLD
            textView.setTextColor(requireActivity().color(R.color.colorTheme))
            ShapeBuilder().apply {
                corner(12f, 12f, 12f, 12f)
                solid("#1A2066FF")
            }.build()
        } else {
            textView.typeface = Typeface.DEFAULT
            textView.setTextColor(requireActivity().color(R.color.mba_three_text_color))
            ShapeBuilder().apply {
                corner(12f, 12f, 12f, 12f)
                solid("#F9F9F9")
            }.build()
        }
        textView.background = drawable
    }

    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        if (isFirstVisible) {
            // Loads only on the first visibility, so switching back to the tab does not refetch.
            // The flag is the inverse of showTag: with the tag bar hidden, it passes true.
            presenter?.loadNote(courseId, showTag.not())
        }
    }

    /**
     * Left empty because loading is driven by onVisible instead.
     */
    override fun loadData() {

    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_mba_note
    }

    /**
     * Opts in so that handleEvent receives BusEvent posts.
     */
    override fun useEventBus(): Boolean = true

    /**
     * 事件总线
     */
    @Subscriber
    private fun handleEvent(event: BusEvent) {
        when (event.eventId) {
            // Event 126 reloads the notes with only the course id, leaving the presenter's default
            // for the second argument.
            BusEvent.EVENT_REFRESH_MBA_NOTE_FROM_HANDOUTS -> {
                presenter?.loadNote(courseId)
            }
        }
    }

    /**
     * 填充笔记数据
     */
    override fun provideMbaNote(noteList: List<MultiItemEntity>) {
        mbaNoteAdapter.setNewData(noteList)
        // Posting lets the RecyclerView lay out the new data before the presenter looks for a
        // chapter to expand.
        mba_recycler.post {
            presenter?.findMbaExpand()
        }
    }

    /**
     * 建议笔记我的标记切换按钮
     */
    override fun changeNoteTagStyle(isSign: Boolean) {
        noteSwitchTagView(tv_note_tag, isSign)
        presenter?.loadNote(courseId, isSign)
    }

    /**
     * 展开跟笔记
     */
    override fun expandMbaChapter(index: Int) {
        // Expands the group at the adapter position chosen by the presenter, without animation;
        // the scroll lookup is then posted so it sees the expanded rows.
        mbaNoteAdapter.expand(index, false)
        mba_recycler.post {
            presenter?.findMbaScroll()
        }
    }

    /**
     * 跟笔记滚动
     */
    override fun scrollMbaNoteChapter(index: Int) {
        // An offset of 0 puts the target row's top at the list's top. Posting waits for the
        // expansion layout pass.
        mba_recycler.post {
            (mba_recycler.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
        }
    }

    /**
     * 刷新列表
     */
    override fun refreshMbaNoteList() {
        mbaNoteAdapter.notifyDataSetChanged()
    }

    /**
     * 发布了一条新笔记
     */
    fun refreshMarkToList(newNote: CorrelationNote) {
        // Reloads the whole list for courseId instead of inserting the new note.
        presenter?.loadNote(courseId)
    }

    fun setOuterNoteId(noteId: String) {
        presenter?.outerNoteId = noteId
    }

    companion object {

        /**
         * The keys written here must match those read in parseParam.
         */
        @JvmStatic
        fun newInstance(courseId: String, isDetail: Boolean = false, showTag: Boolean = true): MbaNoteFragment {
            return MbaNoteFragment().apply {
                arguments = Bundle().apply {
                    putString("course_id", courseId)
                    putBoolean("note_from_page", isDetail)
                    putBoolean("mba_note_show_mine_mark", showTag)
                }
            }
        }

    }

}
