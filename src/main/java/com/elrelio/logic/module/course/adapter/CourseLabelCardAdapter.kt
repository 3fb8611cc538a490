/*
 * Builds the scrolling list for a subject page and its "more" page as one flat list of AdapterItem
 * entries, each tagged with an integer type that picks the view holder and the grid span. The home
 * page is assembled in pieces: provideHomeTopWrap, provideNewerZone and provideLive insert or
 * update single header entries at the top, and provideChildLabelForHomePage swaps everything after
 * them for freshly formatted label cards using DiffUtil. The more page appends its entries through
 * provideLiveCardForMorePage and provideChildLabelForMorePage instead. Cards with a countdown
 * register callbacks on a shared TimerCounter, which destroy stops when the screen goes away.
 */
package com.elrelio.logic.module.course.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DeviceUtils
import com.elneren.common.ext.isNotNull
import com.elneren.common.util.TimeUtils
import com.elrelio.common.res.constant.CourseLayoutStyle
import com.elrelio.logic.module.course.adapter.course_adapter.common.AdapterItem
import com.elrelio.logic.module.course.adapter.course_adapter.common.ItemDecoration
import com.elrelio.logic.module.course.adapter.course_adapter.common.ItemEmpty
import com.elrelio.logic.module.course.adapter.course_adapter.holder.AdHolder
import com.elrelio.logic.module.course.adapter.course_adapter.holder.BaseHolder
import com.elrelio.logic.module.course.adapter.course_adapter.holder.BottomHolder
import com.elrelio.logic.module.course.adapter.course_adapter.holder.CapsuleHolder
import com.elrelio.logic.module.course.adapter.course_adapter.holder.HomeTopWrapHolder
import com.elrelio.logic.module.course.adapter.course_adapter.holder.HorizontalLiveHolder
import com.elrelio.logic.module.course.adapter.course_adapter.holder.LeftImageAttachBgHolder
import com.elrelio.logic.module.course.adapter.course_adapter.holder.LeftImageHolder
import com.elrelio.logic.module.course.adapter.course_adapter.holder.MorePageItemHolder
import com.elrelio.logic.module.course.adapter.course_adapter.holder.NewerZoneHolder
import com.elrelio.logic.module.course.adapter.course_adapter.holder.NullHolder
import com.elrelio.logic.module.course.adapter.course_adapter.holder.SectionTitleHolder
import com.elrelio.logic.module.course.adapter.course_adapter.holder.SmallHeaderHolder
import com.elrelio.logic.module.course.adapter.course_adapter.holder.StudyToolsHolder
import com.elrelio.logic.module.course.adapter.course_adapter.holder.SubjectHeaderImgHolder
import com.elrelio.logic.module.course.adapter.course_adapter.holder.TimelineLiveHolder
import com.elrelio.logic.module.course.adapter.course_adapter.holder.TopImageHolder
import com.elrelio.logic.module.course.adapter.course_adapter.utils.listIsDiff
import com.elrelio.logic.module.course.adapter.course_adapter.utils.TimerCounter
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.api.bean.Card
import com.elrelio.service_lib.api.bean.CourseBanner
import com.elrelio.service_lib.api.bean.CourseChildLabel
import com.elrelio.service_lib.api.bean.FastEntryList
import com.elrelio.service_lib.api.bean.HomeTile
import com.elrelio.service_lib.api.bean.HomeTopBanner
import com.elrelio.service_lib.api.bean.HomeTopWrap

/**
 * 科目界面,科目更多界面
 */
class CourseLabelCardAdapter(
    private var labelId: Int,
    private var labelName: String,
    private var viewName: String,
    private val hasBottom: Boolean = false
) :
    RecyclerView.Adapter<BaseHolder<*>>() {
    //科目界面的数据
    private var dataChildLabelListForHomePage: List<CourseChildLabel>? = null
    /**
     * labelId, labelName and viewName are not used to build the list; onBindViewHolder passes
     * them, together with isMorePage and showMoreLive, to every holder it binds.
     */
    private var dataBanner: List<CourseBanner>? = null
    private var homeTopBanner: HomeTopBanner? = null
    private var dataTile: HomeTile? = null
    private var dataEntry: List<FastEntryList>? = null
    /**
     * Holds the last live list seen, so that provideLive can skip the row update when listIsDiff
     * finds no change; it is assigned only after the comparison.
     */
    private var dataLive: List<com.elrelio.service_lib.api.bean.Card>? = null
    /**
     * Holds the previous newer-zone list for the same listIsDiff check in provideNewerZone; the
     * row itself shows only the first element.
     */
    private var dataNewerZone: List<CourseChildLabel>? = null

    //科目更多页的数据
    private var dataChildLabelForMorePage: CourseChildLabel? = null
    /**
     * Set to false by the home-page path and true by the more-page path, and handed to every
     * holder in onBindViewHolder.
     */
    private var isMorePage = false
    private var showMoreLive: Boolean = false

    /**
     * The one backing list for getItemCount, getItemViewType and binding. ItemDecoration gets this
     * same list object, so changes made here are also seen by the decoration.
     */
    private val data = arrayListOf<AdapterItem>()
    /**
     * Column count used to pad horizontal-image sections with empty cells.
     * onAttachedToRecyclerView works out its own count with the same tablet rule, so the padding
     * and the grid agree.
     */
    private var spanCount = if (DeviceUtils.isTablet()) 3 else 2
    /**
     * Shared by every card whose countdown is still running. formatLabelsForHomePage and
     * processCountDown add callbacks to it, provideChildLabelForHomePage clears them, and destroy
     * stops it.
     */
    private var timerCounter: TimerCounter? = TimerCounter()

    fun provideHomeTopWrap(homeTopWrap: HomeTopWrap) {
        // Type 24 is the top wrap entry. The other header methods look up its position, so when it
        // exists it is always placed at index 0.
        val indexOfHomeTopWrap = indexOfType(24)
        if (indexOfHomeTopWrap >= 0) {
            updateItem(indexOfHomeTopWrap, homeTopWrap)
        } else {
            // Inserting at 0 keeps the top wrap above the newer zone and live rows, which later
            // place themselves relative to it.
            insertItem(0, AdapterItem(24, homeTopWrap))
        }
    }

    fun provideNewerZone(list: List<CourseChildLabel>?) {
        val indexOfNewerZone = indexOfType(23)
        // A null or empty list removes the row. When there is no such row, indexOfType gives -1
        // and removeItem does nothing.
        if (list.isNullOrEmpty()) {
            removeItem(indexOfNewerZone)
        } else {
            if (indexOfNewerZone >= 0) {
                //已存在
                if (listIsDiff(list, dataNewerZone)) {
                    // The row's data is replaced by the first element only. The holder is never
                    // given the whole list.
                    updateItem(indexOfNewerZone, list.first())
                }
            } else {
                val indexOfHomeTopWrap = indexOfType(24)
                // The newer zone goes directly below the top wrap: index 1 when a top wrap exists
                // (it sits at 0), otherwise index 0.
                if (-1 == indexOfHomeTopWrap) {
                    insertItem(0, AdapterItem(23, list.first()))
                } else {
                    insertItem(1, AdapterItem(23, list.first()))
                }
            }
        }
        dataNewerZone = list
    }

    fun provideLive(list: List<com.elrelio.service_lib.api.bean.Card>?, more: Boolean) {
        // Stored before the early branches, so an empty list still updates the flag that later
        // binds receive.
        this.showMoreLive = more
        val indexOfLive = indexOfType(5)
        if (list.isNullOrEmpty()) {
            //数据为空，移除
            removeItem(indexOfLive)
        } else {
            if (indexOfLive >= 0) {
                //已存在，有变化则更新，无变化不更新
                if (listIsDiff(list, dataLive)) {
                    updateItem(indexOfLive, list)
                }
            } else {
                //插入到新人专区或顶部条目之后
                var insertIndex = -1
                // Insert position is one past the newer zone if present, else one past the top
                // wrap, else 0. Example: top wrap at 0 and newer zone at 1 gives insertIndex 1 and
                // the live row lands at 2; with neither, -1 + 1 puts it at 0.
                if (-1 == indexOfType(23)) {
                    //新人专区不存在，取顶部条目所在位置
                    if (-1 != indexOfType(24)) {
                        insertIndex = indexOfType(24)
                    }
                } else {
                    //新人专区存在, 直接取
                    insertIndex = indexOfType(23)
                }
                insertItem(insertIndex + 1, AdapterItem(5, list))
            }
        }
        dataLive = list
    }

    /**
     * 科目更多页的直播
     */
    fun provideLiveCardForMorePage(array: MutableList<AdapterItem>) {
        // Appends after whatever is already present and redraws everything, so calling this twice
        // adds the live cards twice.
        data.addAll(array)
        notifyDataSetChanged()
    }

    /**
     * 科目界面的其它卡片数据
     */
    fun provideChildLabelForHomePage(list: List<CourseChildLabel>?) {
        // Countdown callbacks from the previous label list are dropped first, because
        // formatLabelsForHomePage registers a new callback for every card whose countdown is still
        // positive.
        timerCounter?.clearTimeTrigger()
        dataChildLabelListForHomePage = list
        val array = formatLabelsForHomePage(list)
        replaceCardsByDiff(array)
        isMorePage = false
    }

    /**
     * 科目更多页的其它卡片数据
     */
    fun provideChildLabelForMorePage(label: CourseChildLabel?) {
        // Countdown callbacks from the previous load are dropped first, because
        // formatLabelForMorePage registers a new callback for every card still counting down.
        timerCounter?.clearTimeTrigger()
        dataChildLabelForMorePage = label
        val array = formatLabelForMorePage(label)
        replaceCards(array)
        isMorePage = true
    }

    fun removeAllData() {
        // Empties the backing list only. No notify call is made here.
        data.clear()
    }

    private fun replaceCards(adapterItems: MutableList<AdapterItem>) {
        //移除这些类型的条目后追加新卡片
        removeByType(10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 24, 25)
        val count = data.size
        this.data.addAll(count, adapterItems)
        this.notifyItemRangeInserted(count, adapterItems.size)
    }

    private fun replaceCardsByDiff(adapterItems: MutableList<AdapterItem>) {
        // oldData is the adapter's own list, not a copy. The diff has to be calculated before the
        // clear below, otherwise the old list would already be empty.
        val oldData = this.data
        val newData = arrayListOf<AdapterItem>()
        //保留固定头部条目，其余由新的标签卡片替换
        oldData.forEach {
            when (it.type) {
                // Header types are kept in their current order, and the new label cards always
                // follow them, so the headers stay at the top.
                1, 2, 3, 4, 5, 6, 23, 24 -> {
                    newData += it
                }
            }
        }
        newData.addAll(adapterItems)

        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return oldData.size
            }

            override fun getNewListSize(): Int {
                return newData.size
            }

            // Entries count as the same item whenever their types match. Two section titles for
            // different labels are therefore treated as one item whose contents changed, and get a
            // change animation rather than a remove and insert.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val itemOld = oldData[oldItemPosition]
                val itemNew = newData[newItemPosition]
                return itemOld.type == itemNew.type
            }

            override fun areContentsTheSame(
                oldItemPosition: Int, newItemPosition: Int
            ): Boolean {
                val itemOld = oldData[oldItemPosition]
                val itemNew = newData[newItemPosition]
                return if (itemOld.type != itemNew.type) {
                    false
                } else {
                    // Content equality relies on the equals of the wrapped data. For data classes
                    // this compares fields; otherwise it compares references.
                    itemOld.data == itemNew.data
                }
            }
        }, true)

        this.data.clear()
        this.data.addAll(newData)
        diff.dispatchUpdatesTo(this)
    }

    private fun formatLabelsForHomePage(list: List<CourseChildLabel>?): MutableList<AdapterItem> {
        val array = mutableListOf<AdapterItem>()
        list?.run {
            // A label is kept if it has cards and a positive showCnt, or if it has a capsule. A
            // capsule label with no cards therefore survives the filter.
            this.filter {
                (it.cardList.isNotEmpty() && it.showCnt > 0) || it.capsule.isNotNull()
            }.forEachIndexed { index, label ->
                label.isFirstLabel = index == 0
                // 1 直播（已经独立了 DataLive 不用再做循环

                // 2 竖版图片 （独立分区（图片列表+区标题
                if (label.styleType == CourseLayoutStyle.LEFT_IMG.type) {
                    // Each card-list style starts with a type 10 section title that carries the
                    // whole label, followed by at most showCnt card entries.
                    array += AdapterItem(10, label)
                    label.cardList.forEachIndexed { i, card ->
                        if (i < label.showCnt) {
                            val item = AdapterItem(14, card)
                            item.label = label
                            item.isFirst = i == 0
                            // last marks the final visible card. Example: showCnt 4 with 6 cards
                            // marks index 3; showCnt 4 with 3 cards marks index 2, because the
                            // list ends first.
                            if (label.cardList.size >= label.showCnt) {
                                item.isLast = i == (label.showCnt - 1)
                            } else {
                                item.isLast = i == (label.cardList.size - 1)
                            }
                            array += item

                            //计算倒计时
                            card.countdownTime?.run {
                                // Remaining seconds are the parsed target time minus serverTime(),
                                // in milliseconds, divided by 1000. Example: a target 90 500 ms
                                // ahead gives 90, since integer division drops the remainder.
                                card.countDown = (TimeUtils.string2Millis(this) - serverTime()) / 1000
                                if (card.countDown > 0) {
                                    // Only cards still counting down get a callback, and the
                                    // shared counter starts the first time one is registered.
                                    // Cards that have already expired keep their zero or negative
                                    // value.
                                    timerCounter?.run {
                                        registerTimer {
                                            card.countDown()
                                        }
                                        if (!this.isRunning()) {
                                            this.start()
                                        }
                                    }

                                }
                                card
                            } ?: let {
                                // A card with no countdownTime is marked -1, so the holder can
                                // tell it apart from a countdown that has reached zero.
                                card.countDown = -1L
                            }
                        }
                    }
                }
                // 3 竖版图片带背景（独立分区（图片列表+区标题
                else if (label.styleType == CourseLayoutStyle.LEFT_IMG_ATTACH_BG.type) {
                    array += AdapterItem(10, label)
                    label.cardList.forEachIndexed { i, card ->
                        if (i < label.showCnt) {
                            // Same layout as the left-image style, but with type 25, which
                            // onCreateViewHolder maps to LeftImageAttachBgHolder.
                            val item = AdapterItem(25, card)
                            item.label = label
                            item.isFirst = i == 0
                            if (label.cardList.size >= label.showCnt) {
                                item.isLast = i == (label.showCnt - 1)
                            } else {
                                item.isLast = i == (label.cardList.size - 1)
                            }
                            array += item

                            //计算倒计时
                            card.countdownTime?.run {
                                card.countDown = (TimeUtils.string2Millis(this) - serverTime()) / 1000
                                if (card.countDown > 0) {
                                    timerCounter?.run {
                                        registerTimer {
                                            card.countDown()
                                        }
                                        if (!this.isRunning()) {
                                            this.start()
                                        }
                                    }

                                }
                                card
                            } ?: let {
                                card.countDown = -1L
                            }
                        }
                    }
                }
                // 4 横版图片（独立分区（图片列表+区标题
                else if (label.styleType == CourseLayoutStyle.TOP_IMG.type) {
                    array += AdapterItem(10, label)
                    val size = label.cardList.size
                    label.cardList.forEachIndexed { i, card ->
                        if (i < label.showCnt) {
                            // Type 15 cells are the only ones given a single grid column in
                            // onAttachedToRecyclerView; every other type fills a whole row.
                            val item = AdapterItem(15, card)
                            item.label = label
                            item.isFirst = i == 0
                            if (size >= label.showCnt) {
                                item.isLast = i == (label.showCnt - 1)
                            } else {
                                item.isLast = i == (size - 1)
                            }
                            array += item
                        }
                    }
                    //用空条目补齐网格
                    val actualCount = if (size >= label.showCnt) label.showCnt else size
                    val offset = actualCount % spanCount
                    // Pads with ItemEmpty cells of type 15. Example with spanCount 2: 3 cards
                    // leaves offset 1 and adds 1 blank to finish the row; 4 cards leaves offset 0
                    // and adds none.
                    repeat((spanCount - offset) % spanCount) {
                        array += AdapterItem(15, ItemEmpty())
                    }
                }
                // 5 竖版胶囊 （独立分区，胶囊+区标题
                else if (label.styleType == CourseLayoutStyle.CAPSULE.type) {
                    // A capsule section has no section title. If capsule is null, the label adds
                    // nothing.
                    label.capsule?.run {
                        val item = AdapterItem(17, this)
                        item.label = label
                        array += item
                    }
                }
                // 6 学习工具 （独立分区+学习工具
                else if (label.styleType == CourseLayoutStyle.TOOL.type) {
                    array += AdapterItem(10, label)
                    // The tool section is one entry carrying the whole card list, ignoring
                    // showCnt, so a single holder draws all the tools.
                    val item = AdapterItem(18, label.cardList)
                    item.label = label
                    array += item
                }

                // 7 small标题（独立分区（图片列表+区标题
                else if (label.styleType == CourseLayoutStyle.SMALL_HEADER.type) {
                    array += AdapterItem(10, label)
                    label.cardList.forEachIndexed { i, card ->
                        if (i < label.showCnt) {
                            // Small-header cards follow the same first/last and countdown rules as
                            // left-image cards, with type 21.
                            val item = AdapterItem(21, card)
                            item.label = label
                            item.isFirst = i == 0
                            if (label.cardList.size >= label.showCnt) {
                                item.isLast = i == (label.showCnt - 1)
                            } else {
                                item.isLast = i == (label.cardList.size - 1)
                            }
                            array += item
                            //计算倒计时
                            card.countdownTime?.run {
                                card.countDown = (TimeUtils.string2Millis(this) - serverTime()) / 1000
                                if (card.countDown > 0) {
                                    timerCounter?.run {
                                        registerTimer {
                                            card.countDown()
                                        }
                                        if (!this.isRunning()) {
                                            this.start()
                                        }
                                    }

                                }
                                card
                            } ?: let {
                                card.countDown = -1L
                            }
                        }
                    }
                }

                // 8 组合顶图（独立分区（顶图+区标题
                else if (label.styleType == CourseLayoutStyle.SUBJECT_TOP_IMG.type) {
                    // Like the capsule, a subject top image is added without a section title, and
                    // only when subjectTopImg is non-null.
                    label.subjectTopImg?.run {
                        val item = AdapterItem(20, this)
                        item.label = label
                        array += item
                    }
                }

            }
        }
        if (hasBottom) {
            // A type 16 footer is appended after all sections when the constructor asked for one.
            // Its string data is only a placeholder.
            array += AdapterItem(16, "")
        }
        return array
    }

    /**
     * The same countdown calculation the home-page formatter does inline, used for more-page
     * cards: a positive remainder registers a callback on the adapter's counter and starts it if
     * needed, and a missing countdownTime sets -1.
     */
    private fun processCountDown(adapter: CourseLabelCardAdapter, card: Card) {
        card.countdownTime?.run {
            card.countDown = (TimeUtils.string2Millis(this) - serverTime()) / 1000
            if (card.countDown > 0) {
                adapter.timerCounter?.run {
                    registerTimer {
                        card.countDown()
                    }
                    if (!this.isRunning()) {
                        this.start()
                    }
                }
            }
            card
        } ?: let {
            card.countDown = -1L
        }
    }

    private fun formatLabelForMorePage(label: CourseChildLabel?): MutableList<AdapterItem> {
        // A null label gives an empty list, so replaceCards then only removes the old cards.
        return label?.run {
            val array = mutableListOf<AdapterItem>()
            this.cardList?.forEach { card ->

                // 1 直播
                if (this.styleType == CourseLayoutStyle.LIVE.type) {
                    val item = AdapterItem(13, card)
                    item.label = label
                    array += item
                }

                // 2 竖版图片
                else if (this.styleType == CourseLayoutStyle.LEFT_IMG.type) {
                    // Left-image, top-image, bg-image and small-header cards all become type 22
                    // (MorePageItemHolder) here, and each runs a countdown check.
                    val item = AdapterItem(22, card)
                    item.label = label
                    array += item

                    processCountDown(this@CourseLabelCardAdapter, card)
                }
                // 3 横版图片
                else if (this.styleType == CourseLayoutStyle.TOP_IMG.type) {
                    val item = AdapterItem(22, card)
                    item.label = label
                    array += item

                    processCountDown(this@CourseLabelCardAdapter, card)
                }
                // 4 竖版图片带背景
                else if (this.styleType == CourseLayoutStyle.LEFT_IMG_ATTACH_BG.type) {
                    val item = AdapterItem(22, card)
                    item.label = label
                    array += item

                    processCountDown(this@CourseLabelCardAdapter, card)
                }
                // 5 竖版胶囊
                else if (this.styleType == CourseLayoutStyle.CAPSULE.type) {
                    val item = AdapterItem(17, card)
                    item.label = label
                    array += item
                }

                // 6 学习工具
                else if (this.styleType == CourseLayoutStyle.TOOL.type) {
                    // Unlike the home page, each tool card becomes its own type 18 entry.
                    val item = AdapterItem(18, card)
                    item.label = label
                    array += item
                }

                // 7 small标题
                else if (this.styleType == CourseLayoutStyle.SMALL_HEADER.type) {
                    val item = AdapterItem(22, card)
                    item.label = label
                    array += item

                    processCountDown(this@CourseLabelCardAdapter, card)
                }
            }
            array
        } ?: arrayListOf()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Same rule as the spanCount field: 3 columns on tablets, 2 elsewhere.
        val spanCount = if (DeviceUtils.isTablet()) 3 else 2
        val gridLayoutManager = GridLayoutManager(
            recyclerView.context,
            spanCount
        )
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                //横版图片卡片占一列，其余占满一行
                return getItemViewType(position).run {
                    // Example on a phone: two type 15 cells share one row, while a section title
                    // takes both columns.
                    if (this == 15) {
                        1
                    } else {
                        spanCount
                    }
                }
            }
        }
        recyclerView.layoutManager = gridLayoutManager
        // Every attach installs a new layout manager and adds another decoration, built on the
        // shared data list.
        recyclerView.addItemDecoration(ItemDecoration(data))

    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        // Positions outside the list report type 0, which onCreateViewHolder sends to NullHolder.
        return if (position in data.indices) {
            data[position].type
        } else {
            0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        return when (viewType) {

            3 -> {
                AdHolder(parent)
            }

            5 -> {
                HorizontalLiveHolder(parent)
            }

            10 -> {
                SectionTitleHolder(parent)
            }

            14 -> {
                LeftImageHolder(parent)
            }

            25 -> {
                LeftImageAttachBgHolder(parent)
            }

            15 -> {
                TopImageHolder(parent)
            }

            18 -> {
                StudyToolsHolder(parent)
            }

            16 -> {
                BottomHolder(parent)
            }

            13 -> {
                TimelineLiveHolder(parent)
            }

            22 -> {
                MorePageItemHolder(parent)
            }

            17 -> {
                CapsuleHolder(parent)
            }

            21 -> {
                SmallHeaderHolder(parent)
            }

            23 -> {
                NewerZoneHolder(parent)
            }

            24 -> {
                HomeTopWrapHolder(parent)
            }

            20 -> {
                SubjectHeaderImgHolder(parent)
            }

            else -> {
                // Any type without a holder of its own, including 0 and header types such as 1, 2,
                // 4 and 6, gets a NullHolder.
                NullHolder(parent)
            }
        }
    }

    override fun onBindViewHolder(holder: BaseHolder<*>, position: Int) {
        val adapterItem = data[position]
        // Each holder receives the item together with adapter-wide context and the page flags,
        // rather than having them stored in the item.
        holder.bindItem(adapterItem, viewName, labelId, labelName, isMorePage, showMoreLive)
    }

    private fun indexOfType(type: Int): Int {
        // A linear scan that returns the first match or -1. The header methods use the -1 result
        // to decide between inserting and updating.
        data.forEachIndexed { index, adapterItem ->
            if (adapterItem.type == type) {
                return index
            }
        }
        return -1
    }

    private fun insertItem(index: Int, item: AdapterItem) {
        // The target index is clamped into 0..size. Example: -1 becomes 0, and an index past the
        // end appends.
        val insertIndex = if (index < 0) {
            0
        } else if (index > data.size) {
            data.size
        } else {
            index
        }
        data.add(insertIndex, item)
        notifyItemInserted(index)
    }

    private fun removeItem(index: Int) {
        // Indexes out of range are ignored, so passing the -1 from indexOfType does nothing.
        if (index in data.indices) {
            data.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    private fun removeByType(vararg type: Int) {
        // Walking from the end means each removal shifts only entries that have already been
        // checked, so no entry is skipped.
        for (i in data.size - 1 downTo 0) {
            val item = data[i]
            if (item.type in type) removeItem(i)
        }
    }

    private fun updateItem(index: Int, obj: Any?) {
        if (index in data.indices) {
            // The existing AdapterItem is changed in place; only its data is swapped, and its type
            // stays the same.
            data[index].data = obj ?: ItemEmpty()
            notifyItemChanged(index)
        }
    }

    fun destroy() {
        // Stops the shared counter if it is running. The counter itself is kept, along with the
        // callbacks registered on it.
        timerCounter?.run {
            if (this.isRunning()) {
                this.stop()
            }
        }
    }
}
