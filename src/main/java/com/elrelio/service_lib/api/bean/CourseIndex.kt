/*
 * Models one course chapter as a level-0 expandable row whose children are its sections, and
 * derives lock, download and selection state by counting over sectionList. Expanding the chapter
 * also pushes the expanded flag into every section. All counters read the live list, so replacing
 * or mutating sectionList changes every answer at once.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

const val ITEM_TYPE_COURSE_NOTE = 3

data class CourseIndex(
    val courseId: Int,
    val id: Int,
    val isOnline: Int,
    val onlineTime: String,
    @SerializedName("sectionList", alternate = ["sectionListV530"]) var sectionList: MutableList<Section>,
    val sortFlag: Int,
    val title: String,
    var expand: Boolean = false,
    var downloadCheck: Boolean = false,
    var isStepLock: Boolean,
    val availableChapter: Boolean,
    val isStage: Int
) : AbstractExpandableItem<Section>(), MultiItemEntity {
    /**
     * The parent flag is set first, then each section is told the new state.
     */
    override fun setExpanded(expanded: Boolean) {
        super.setExpanded(expanded)
        sectionList.forEach {
            it.parentExpand = expanded
        }
    }


    override fun getSubItem(position: Int): Section {
        return sectionList[position]
    }

    override fun getSubItems(): MutableList<Section> {
        return sectionList
    }

    override fun getItemType(): Int {
        return ITEM_TYPE_LEVEL_CHAPTER
    }

    override fun getLevel(): Int {
        return 0
    }

    private fun getLockChapterCount(): Int {
        return sectionList.count {
            !it.canPlay()
        }
    }

    private fun getInDownloadChapterCount(): Int {
        return sectionList.count {
            it.downloadState != 0
        }
    }

    fun getDownloadCheckedChapterCount(): Int {
        return sectionList.count {
            it.downloadCheck && it.downloadState == 0
        }
    }

    fun isLock(): Boolean {
        // An empty list counts as locked, since 0 locked sections equals 0 sections.
        return getLockChapterCount() == sectionList.size
    }

    fun isDownloadCheck(): Boolean {
        // Checked, not-yet-downloaded sections must equal the sections that are neither locked nor
        // downloading; for example, 5 sections with 1 locked and 2 downloading need 2 checked.
        return getDownloadCheckedChapterCount() == sectionList.size - getLockChapterCount() - getInDownloadChapterCount()
    }

    fun isInDownloadState(): Boolean {
        return getInDownloadChapterCount() == sectionList.size - getLockChapterCount()
    }

    fun hasChapterDownload(): Boolean {
        return getDownloadCheckedChapterCount() > 0
    }

    val isEmptyIndex: Boolean get() {
        return sectionList.isEmpty()
    }

    fun notUpdate(): Boolean {
        return sectionList.isEmpty() || !availableChapter
    }

    fun canCheckChapter(): Boolean {
        // Needs at least one playable section and no step lock.
        return getLockChapterCount() != sectionList.size && !isStepLock
    }

    fun canDownloadCount(): Int {
        return sectionList.count {
            it.downloadState == 0 && it.canPlay()
        }
    }

    fun canCheckCount(): Int {
        return sectionList.count {
            it.downloadCheck
        }
    }

    fun stage() = isStage == 1
}
