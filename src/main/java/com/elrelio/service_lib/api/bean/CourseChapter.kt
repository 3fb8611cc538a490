/*
 * Models one course chapter as an expandable list row whose children are its sections. Lock and
 * download state are worked out by counting over sectionList each time a property or method is
 * read. The expanded flag is copied into cacheExpanded except while CatalogueTemp reports the
 * player. The section list can be read from either of two JSON keys.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

data class CourseChapter(
        val courseId: Int,
        val id: Int,
        val isOnline: Int,
        val onlineTime: String,
        @SerializedName(value = "sectionList", alternate = ["sectionListV530"]) var sectionList: MutableList<Section>,
        val sortFlag: Int,
        val title: String,
        var expand: Boolean = false,
        var downloadCheck: Boolean = false,
        val availableChapter: Boolean,
        val isStage: Int,
//        标记是否为第一个阶段
        var isFirst: Boolean = false,
//        标记是否为最后一个阶段
        var isLast: Boolean = false,
        // 是否为当前展开的最后一个阶段
        var isLastStage: Boolean = false,
        var cacheExpanded: Boolean = false
) : AbstractExpandableItem<Section>(), MultiItemEntity {

    override fun hasSubItem(): Boolean {
        return sectionList.isNotEmpty()
    }

    /**
     * Passes the state to the base class first. cacheExpanded keeps the last state set outside the
     * player, so a change made while in the player does not overwrite it.
     */
    override fun setExpanded(isExpanded: Boolean) {
        super.setExpanded(isExpanded)
        if (!CatalogueTemp.isInPlayer) {
            cacheExpanded = isExpanded
        }
    }

    override fun getSubItem(position: Int): Section {
        return sectionList[position]
    }

    override fun getSubItems(): MutableList<Section> {
        return sectionList
    }

    // 章节条目的布局类型
    override fun getItemType(): Int {
        return ITEM_TYPE_LEVEL_CHAPTER
    }

    /**
     * Returns the same value as getItemType.
     */
    override fun getLevel(): Int {
        return 18
    }

    /**
     * Counts sections whose canPlay is false. It is recomputed on every read, so it follows any
     * change to sectionList.
     */
    private val lockChapterCount: Int
        get() {
//            不可播放的小节数量
            var lockCount = 0
            sectionList.forEach {
                if (!it.canPlay()) {
                    lockCount++
                }
            }
            return lockCount
        }

    private val inDownloadChapterCount: Int
        get() {
//            下载状态不为0的小节数量
            var downloadCount = 0
            sectionList.forEach {
                if (it.downloadState != 0) {
                    downloadCount++
                }
            }
            return downloadCount
        }

    /**
     * Counts sections that are checked and still have download state 0, so a checked section that
     * is already downloading is left out.
     */
    val downloadCheckedChapterCount: Int
        get() {
            var checkedCount = 0
            sectionList.forEach {
                if (it.downloadCheck && it.downloadState == 0) {
                    checkedCount++
                }
            }
            return checkedCount
        }

    /**
     * An empty sectionList gives 0 == 0, so an empty chapter also reads as locked.
     */
    fun isLock() = lockChapterCount == sectionList.size
    /**
     * True when every section left after removing locked and downloading ones is checked. For
     * example, 5 sections with 1 locked and 1 downloading leave 3, so 3 checked idle sections make
     * it true.
     */
    fun isDownloadCheck() = downloadCheckedChapterCount == (sectionList.size - lockChapterCount - inDownloadChapterCount)
    /**
     * Compares the sections with a nonzero download state to the playable count. With 4 sections
     * and 1 locked, it is true when 3 are downloading.
     */
    fun isInDownloadState() = sectionList.count { it.downloadState != 0 } == (sectionList.size - lockChapterCount)
    // 是否有选中的可下载章节
    fun hasChapterDownload() = downloadCheckedChapterCount > 0
    //    章节展示是否锁定
    fun notUpdate() = sectionList.isNullOrEmpty() || !availableChapter

    //    章节是否可勾选下载
    fun canCheckChapter() = canDownloadCount() > 0

    //    可下载的集数
    fun canDownloadCount() = sectionList.count {
        var isCan = false
//            可下载的前提是未下载且可播放
        if (it.downloadState == 0 && it.canPlay()) {
            isCan = true
        }
        isCan
    }

    /**
     * Counts every checked section whatever its download state, unlike
     * downloadCheckedChapterCount.
     */
    fun canCheckCount() = sectionList.count {
        var isCan = false
        if (it.downloadCheck) {
            isCan = true
        }
        isCan
    }
}
