/*
 * Process-wide in-memory cache of one learning plan's chapter list, flattened sections,
 * last-watched record and stage chapters, all tagged with the dxRole of the latest put. Every
 * getter and update compares the caller's dxRole with the stored one, so another role gets null,
 * an empty list or no callback. Only the chapter-list put rebuilds the flat section list.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.service_lib.api.bean.CourseIndex
import com.elrelio.service_lib.api.bean.LastVideoRecord
import com.elrelio.service_lib.api.bean.Section

/**
 * Function: 学习计划缓存模型
 */
object PlanCacheModel {

    private var chapterList: List<MultiItemEntity>? = null
    /**
     * Rebuilt by flatIndexList; getSectionList returns this same instance.
     */
    private var sectionList: ArrayList<Section> = arrayListOf()
    private var lastVideoRecord: LastVideoRecord? = null
    private var stageChapterList: ArrayList<CourseIndex>? = null
    /**
     * Set by every put and left unchanged by clear, so role checks still pass afterwards but yield
     * empty data.
     */
    private var dxRole: String? = null

    fun put(dxRole:String, chapterList: List<MultiItemEntity>?) {
        this.chapterList = chapterList
        this.dxRole = dxRole
        flatIndexList()
    }

    fun put(dxRole: String, lastVideoRecord: LastVideoRecord?) {
        this.lastVideoRecord = lastVideoRecord
        this.dxRole = dxRole
    }

    fun put(dxRole: String, stageChapterList: ArrayList<CourseIndex>) {
        this.stageChapterList = stageChapterList
        this.dxRole = dxRole
    }

    private fun flatIndexList() {
        sectionList.clear()
        chapterList?.let { list ->
            // 18: chapter item type
            val indexList = list.filter { it.itemType==18 }
            indexList.forEach {
                // Any type-18 item that is not a CourseIndex throws ClassCastException here.
                it as CourseIndex
                val section = it.sectionList
                section.forEach { section ->
                    sectionList.add(section)
                }
            }
        }
    }

    /**
     * For a matching role, rebuilds the last-video record from the section and marks history only
     * on sections with its id; selecting section 7 sets history true on section 7 and false on
     * every other.
     */
    fun update(dxRole: String,section: Section) {
        if (this.dxRole == dxRole) {
            lastVideoRecord = LastVideoRecord(section.chapterId, section.courseId, section.id, sectionName = section.title)
            chapterList?.forEach { chapter ->
                if (chapter is CourseIndex) {
                    chapter.sectionList.forEach {
                        it.isHistory = it.id == section.id
                    }
                }
            }
        }
    }

    fun getChapterList(dxRole: String, callBack: (List<MultiItemEntity>) -> Unit) {
        if (dxRole == this.dxRole) {
            chapterList?.let(callBack)
        }
    }

    fun getLastVideo(dxRole: String, callBack: (LastVideoRecord) -> Unit) {
        if (dxRole == this.dxRole) {
            lastVideoRecord?.let(callBack)
        }
    }

    fun getSectionList(dxRole: String) : ArrayList<Section> {
        return if (dxRole == this.dxRole) this.sectionList else arrayListOf()
    }

    fun getChapterList(dxRole: String) : List<MultiItemEntity>? {
        return if (dxRole == this.dxRole) chapterList else null
    }

    fun getLastVideo(dxRole: String) : LastVideoRecord? {
        return if (dxRole == this.dxRole) lastVideoRecord else null
    }

    fun getStageChapterList(dxRole: String) : ArrayList<CourseIndex>? {
        return if (dxRole == this.dxRole) stageChapterList else null
    }

    fun clear() {
        chapterList = null
        lastVideoRecord = null
        stageChapterList = null
        sectionList.clear()
    }
}
