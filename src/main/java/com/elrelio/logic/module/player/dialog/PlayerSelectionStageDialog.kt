/*
 * Shows a course contents overlay on top of the player and lets the user jump to a section.
 * display() stores the selection list from the host's dynamic state as a pair of a selection type
 * and its items, and initView() uses that type to wire one of four list layouts and fill it. Every
 * section click goes back to the host through getImpl().onSectionClick. The stage and chapter
 * modes first cut each chapter's sections down to playable or openable kinds, then scroll to the
 * chapter that holds the history section.
 */
package com.elrelio.logic.module.player.dialog

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.database_lib.CourseIndexChapter
import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.logic.module.course.adapter.PlayerIndexAdapter
import com.elrelio.logic.module.course.adapter.PlayerPlanIndexAdapter
import com.elrelio.logic.module.course.adapter.PlayerStageLandAdapter
import com.elrelio.logic.module.mine.adapter.LocalPlayerIndexAdapter
import com.elrelio.logic.module.mine.adapter.OnChapterClickCallback
import com.elrelio.service_lib.api.bean.CourseChapter
import com.elrelio.service_lib.api.bean.CourseIndex
import com.elrelio.service_lib.api.bean.CourseStage
import com.elrelio.service_lib.api.bean.ITEM_TYPE_LEVEL_STAGE
import com.elrelio.service_lib.api.bean.Section

class PlayerSelectionStageDialog(context: Context, impl: PlayerDialogInterface) :
    PlayerDialog(context, impl) {

    /**
     * Created only in the stage layout, so it is null in the other modes and the ?. calls on it do
     * nothing there.
     */
    private var landStageAdapter: PlayerStageLandAdapter? = null
    /**
     * Holds the chapter rows in both the stage and the chapter layouts; changeStage and both
     * loaders replace its data.
     */
    private var playerIndexAdapter: PlayerIndexAdapter? = null

    private var planPlayerIndexAdapter: PlayerPlanIndexAdapter? = null

    private var localPlayerIndexAdapter: LocalPlayerIndexAdapter? = null
    /**
     * A Pair whose first value selects the layout and whose second is the list for it; initView
     * casts it without checking.
     */
    private var listData: Any? = null

    override fun display(any: Any?) {
        // Stored before show() so that the list is in place when the dialog is shown.
        listData = getImpl().getDynamicState().selectionList()
        show()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_player_course_stage_overlay
    }

    /**
     * 切换阶段
     */
    private fun changeStage(stage: CourseStage) {
        val readyAdapter = ArrayList<CourseStage>()
        val indexAdapter = ArrayList<CourseChapter>()
        // item type 17: stage entries
        landStageAdapter?.data?.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }?.forEach {
            if (it.id == stage.id) {
                it.downloadCheck = true

                // The chosen stage's sections are filtered in place on the shared chapter objects;
                // filtering again on a later click keeps the same sections.
                it.chapterList.forEach { c ->
                    c.sectionList =
                        c.sectionList.filter { s -> s.isVod || s.isLive || s.notUpdate() || s.isQues || s.isPaper || s.isDatum }
                            .toMutableList()
                    indexAdapter.add(c)
                }
            } else {
                it.downloadCheck = false
            }
            readyAdapter.add(it)
        }

        // Redraws the stage column for the new check marks, then swaps the right-hand list to the
        // chosen stage's chapters.
        landStageAdapter?.notifyDataSetChanged()
        playerIndexAdapter?.setNewData(indexAdapter)
    }

    /**
     * 横屏阶段View联动
     */
    private fun initStageView(rootView: View): View {
        // The left list holds the stages and the right list holds the chapters of the stage picked
        // on the left.
        rootView.findViewById<RecyclerView>(R.id.land_recycler).visible()

        rootView.findViewById<RecyclerView>(R.id.land_recycler).apply {
            landStageAdapter = PlayerStageLandAdapter(null)
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = landStageAdapter
            landStageAdapter?.setOnItemClickListener { adapter, _, position ->
                val stage = adapter.data[position]
                // The adapter's data is typed loosely, so only CourseStage rows switch the chapter
                // list.
                if (stage is CourseStage) {
                    changeStage(stage)
                }
            }
        }
        rootView.findViewById<RecyclerView>(R.id.port_recycler).apply {
            playerIndexAdapter = PlayerIndexAdapter(arrayListOf())
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = playerIndexAdapter
            playerIndexAdapter?.onChapterClickCallback = (object :
                PlayerIndexAdapter.OnChapterClickCallback {
                override fun onChapterClick(section: Section) {
                    getImpl().onSectionClick(section)
                    // Question, paper and datum sections keep the overlay open after the click;
                    // every other kind closes it.
                    if(!section.isQues && !section.isPaper && !section.isDatum){
                        dismiss()
                    }
                }
            })
        }

        return rootView
    }

    private fun initChapterView(rootView: View): View {
        // Chapter mode has no stage column, so the left list is hidden and all chapters go into
        // the single right list.
        rootView.findViewById<RecyclerView>(R.id.land_recycler).gone()

        rootView.findViewById<RecyclerView>(R.id.port_recycler).apply {
            playerIndexAdapter = PlayerIndexAdapter(arrayListOf())
            layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
            adapter = playerIndexAdapter

            playerIndexAdapter?.onChapterClickCallback = (object :
                PlayerIndexAdapter.OnChapterClickCallback {
                override fun onChapterClick(section: Section) {
                    getImpl().onSectionClick(section)
                    if(!section.isQues && !section.isPaper && !section.isDatum){
                        dismiss()
                    }
                }

            })
        }

        return rootView
    }

    private fun initPlanChapterView(rootView: View): View {
        // Same single-list layout as chapter mode, but driven by the plan adapter with CourseIndex
        // rows.
        rootView.findViewById<RecyclerView>(R.id.land_recycler).gone()

        rootView.findViewById<RecyclerView>(R.id.port_recycler).apply {
            planPlayerIndexAdapter = PlayerPlanIndexAdapter(null)
            layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
            adapter = planPlayerIndexAdapter

            planPlayerIndexAdapter?.onChapterClickCallback = (object :
                PlayerPlanIndexAdapter.OnChapterClickCallback {
                override fun onChapterClick(section: Section) {
                    getImpl().onSectionClick(section)
                    if(!section.isQues && !section.isPaper && !section.isDatum){
                        dismiss()
                    }
                }

            })
        }

        return rootView
    }


    private fun initLocalChapterView(rootView: View): View {
        rootView.findViewById<RecyclerView>(R.id.land_recycler).gone()

        rootView.findViewById<RecyclerView>(R.id.port_recycler).apply {
            localPlayerIndexAdapter = LocalPlayerIndexAdapter(null)
            layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
            adapter = localPlayerIndexAdapter

            // Local entries always close the overlay after the click, with no check on the section
            // kind.
            localPlayerIndexAdapter?.onChapterClickCallback = (object :
                OnChapterClickCallback {
                override fun onChapterClick(section: SectionModel) {
                    getImpl().onSectionClick(section)
                    dismiss()
                }

            })
        }
        return rootView
    }


    override fun initView() {
        getContentView()?.apply {
            findViewById<ImageView>(R.id.iv_close).click {
                dismiss()
            }

            // Closes the overlay on a tap over the chapter list. For example, a press at x 120.0
            // released at 120.0 dismisses it, while a release at 121.0 does not.
            findViewById<RecyclerView>(R.id.port_recycler)
                .setOnTouchListener(object : View.OnTouchListener {
                    private var pressX = 0f
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        if (event!!.action == MotionEvent.ACTION_DOWN) {
                            pressX = event.x
                        }
                        // a tap without horizontal movement closes the overlay
                        if (event.action == MotionEvent.ACTION_UP && pressX == event.x) {
                            dismiss()
                        }
                        // Returning false lets the RecyclerView still handle the event, so
                        // scrolling and item clicks keep working.
                        return false
                    }
                })


            listData?.let { data ->
                data as Pair<*, *>

                // first: selection type, second: list for that type
                when ((data.first as Number).toInt()) {
                    SELECTION_COURSE_STAGE -> {
                        initStageView(this)
                        setSelectionStage(data.second as List<MultiItemEntity>)
                    }
                    SELECTION_COURSE_CHAPTER -> {
                        initChapterView(this)
                        setSelectionChapter(data.second as List<MultiItemEntity>)
                    }
                    SELECTION_COURSE_PLAN -> {
                        initPlanChapterView(this)
                        setSelectionPlanChapter(data.second as List<MultiItemEntity>)
                    }
                    SELECTION_LOCAL -> {
                        initLocalChapterView(this)
                        setSelectionLocalChapter(data.second as List<CourseIndexChapter>)
                    }
                }
            }
        }
    }

    /**
     * 加载课程章节选择列表
     */
    private fun setSelectionChapter(courseStages: List<MultiItemEntity>) {
        // An empty list leaves the adapter and the scroll position as they were.
        if (courseStages.isNotEmpty()) {
            val readyAdapter = ArrayList<CourseChapter>()
            var scrollSelect = Pair(0, 0)
            var listScrollSelect = 0

            // All chapters of all stages are merged into one flat list for the right-hand column.
            courseStages.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }.forEach {
                if (it is CourseStage) {
                    it.chapterList.forEachIndexed { chapterIndex, chapter ->
                        chapter.sectionList =
                            chapter.sectionList.filter { s -> s.isVod || s.isLive || s.notUpdate() || s.isQues || s.isPaper || s.isDatum }
                                .toMutableList()
                        // When several chapters hold a history section, the last one seen wins.
                        // The pair stores that chapter's id and the section's index in the
                        // filtered list, for example chapter 42 with index 3.
                        val historySection = chapter.sectionList.firstOrNull { section -> section.isHistory }
                        if (historySection != null) {
                            scrollSelect = Pair(
                                chapter.id,
                                chapter.sectionList.indexOf(historySection)
                            )
                            listScrollSelect = readyAdapter.size
                        }
                        readyAdapter.add(chapter)
                    }
                }
            }

            //统一数据源，合并所有数据
            playerIndexAdapter?.setNewData(readyAdapter)
            // Defaults to Pair(0, 0) and scroll position 0 when no history section is found.
            playerIndexAdapter?.scrollIndex = scrollSelect
            getContentView()?.findViewById<RecyclerView>(R.id.port_recycler)
                ?.scrollToPosition(listScrollSelect)
        }
    }

    /**
     * 加载课程阶段选择列表
     */
    private fun setSelectionStage(courseStages: List<MultiItemEntity>) {
        // Nothing is loaded for an empty list.
        if (courseStages.isNotEmpty()) {
            val readyAdapter = ArrayList<CourseStage>()
            var listScrollSelect = 0//after sort chapter selection position


            courseStages.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }.forEach {
                if (it is CourseStage) {
                    val firstStage = it
                    // A stage is checked only if one of its sections is a history section, and
                    // each stage stops at the first one found. This picks the stage to open on.
                    firstStage.downloadCheck = false
                    outside@ for (chapter in it.chapterList) {
                        for (section in chapter.sectionList) {
                            if (section.isHistory) {
                                firstStage.downloadCheck = true
                                break@outside
                            }
                        }
                    }
                    readyAdapter.add(it)
                }
            }

            // The stage column always gets every stage row, even when none is checked.
            landStageAdapter?.setNewData(readyAdapter)

            // Picks the first checked stage. If no stage holds a history section, the chapter list
            // is not filled and the scroll is not changed.
            val firstStage = readyAdapter.firstOrNull { it.downloadCheck }
            if (firstStage != null) {
                var chapterId = 0
                var sectionIndex = 0
                firstStage.chapterList.forEachIndexed { chapterIndex, chapter ->
                    //check section filter
                    val sectionFilter = ArrayList<Section>()

                    // Records the history position while the full section list is still being
                    // walked, then replaces the list with only the kept kinds.
                    chapter.sectionList.forEachIndexed { sectionIndex2, section ->
                        if (section.isHistory) {
                            chapterId = chapter.id
                            sectionIndex = sectionFilter.size
                            listScrollSelect = chapterIndex
                        }
                        if (section.isVod || section.isLive || section.notUpdate() || section.isQues || section.isPaper || section.isDatum) {
                            sectionFilter.add(section)
                        }
                    }

                    chapter.sectionList = sectionFilter
                }

                if (!firstStage.downloadCheck) {
                    readyAdapter.first().downloadCheck = false
                    firstStage.downloadCheck = true
                    landStageAdapter?.notifyDataSetChanged()
                }

                // Gives the adapter the history chapter id and section index, then the chosen
                // stage's filtered chapters, then scrolls to that chapter's row.
                playerIndexAdapter?.scrollIndex = Pair(chapterId, sectionIndex)
                playerIndexAdapter?.setNewData(firstStage.chapterList)
                getContentView()?.findViewById<RecyclerView>(R.id.port_recycler)
                    ?.scrollToPosition(listScrollSelect)
            }
        }
    }

    /**
     * Runs even for an empty list, setting empty data and Pair(0, 0).
     */
    private fun setSelectionPlanChapter(courseStages: List<MultiItemEntity>) {
        var chapterId = 0
        var sectionIndex = 0
        var listScrollSelect = 0


        // Only CourseIndex rows are kept; any other item kind in the list is dropped before
        // display.
        val courseIndexes = courseStages.filterIsInstance<CourseIndex>()

        courseIndexes.forEachIndexed { courseIndex, indexChapter ->
            val sectionFilter = ArrayList<Section>()

            indexChapter.sectionList.forEach {
                if (it.isVod || it.notUpdate() || it.isLive || it.isQues || it.isPaper || it.isDatum) sectionFilter.add(
                    it
                )
            }

            // The section list is filtered before the history search, so sectionIndex is a
            // position in the filtered list.
            indexChapter.sectionList = sectionFilter

            indexChapter.sectionList.forEachIndexed { sectionIndex2, section ->
                if (section.isHistory) {
                    // The chapter id comes from the section itself, and a later history section
                    // replaces an earlier one.
                    chapterId = section.chapterId
                    sectionIndex = sectionIndex2
                    listScrollSelect = courseIndex
                }
            }
        }
        planPlayerIndexAdapter?.scrollIndex = Pair(chapterId, sectionIndex)
        planPlayerIndexAdapter?.setNewData(courseIndexes)
        getContentView()?.findViewById<RecyclerView>(R.id.port_recycler)
            ?.scrollToPosition(listScrollSelect)

    }

    private fun setSelectionLocalChapter(course: List<CourseIndexChapter>) {
        // Local chapters are shown as given, with no section filtering and no scroll to a history
        // entry.
        localPlayerIndexAdapter?.setNewData(course)
    }
}
