/*
 * Keeps one course's catalogue at a time in a process-wide object: its index list, the last
 * watched video, whether it has stages, and flat chapter and section lists. Every getter compares
 * the passed course id with the id from the most recent put of any kind. On a match it returns the
 * cached value; otherwise it returns an empty list, false or null. Storing the index list rebuilds
 * the flat lists from its stage entries. Calling update replaces the last video and moves the
 * history flag to one section.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.service_lib.api.bean.CatalogueTemp
import com.elrelio.service_lib.api.bean.CourseChapter
import com.elrelio.service_lib.api.bean.CourseStage
import com.elrelio.service_lib.api.bean.ITEM_TYPE_LEVEL_STAGE
import com.elrelio.service_lib.api.bean.LastVideoRecord
import com.elrelio.service_lib.api.bean.Section

object CourseCacheModel {
    private var courseIndexList: List<MultiItemEntity>? = null
    private var lastVideoRecord: LastVideoRecord? = null
    private var hasStage: Boolean = false
    /**
     * Each put overwrites this id, even the puts that store only one value, so values stored under
     * an earlier id are then served for the new id.
     */
    private var courseId: String = ""
    private val sectionList = ArrayList<Section>()
    private val chapterList = ArrayList<CourseChapter>()

    fun put(courseId: String, courseIndexList: List<MultiItemEntity>) {
        this.courseIndexList = courseIndexList
        this.courseId = courseId
        // The flat lists are rebuilt from the new index right after it is stored, so they never
        // mirror an older index.
        flatIndexList(courseIndexList)
    }

    fun put(courseId: String, lastVideoRecord: LastVideoRecord?) {
        this.courseId = courseId
        this.lastVideoRecord = lastVideoRecord
    }
    fun put(courseId: String, hasStage: Boolean) {
        this.hasStage = hasStage
        this.courseId = courseId
    }

    fun putInPlayerPage(isInPlayer:Boolean){
        CatalogueTemp.isInPlayer = isInPlayer
    }

    fun getList(courseId: String): List<MultiItemEntity> {
        return if (courseId == this.courseId && this.courseIndexList != null) {
            courseIndexList!!
        } else {
            ArrayList()
        }
    }

    fun hasStage(courseId: String):Boolean{
        return if (courseId == this.courseId){
            hasStage
        }else{
            false
        }
    }

    /**
     * Returns the internal list itself, not a copy, so a caller's changes alter the cache.
     */
    fun getSectionList(courseId: String): ArrayList<Section> {
        return if (courseId == this.courseId) sectionList else ArrayList()
    }

    fun getChapterList(courseId: String): ArrayList<CourseChapter> {
        return if (courseId == this.courseId) chapterList else ArrayList()
    }

    fun getLastVideo(courseId: String): LastVideoRecord? {
        return if (courseId == this.courseId) lastVideoRecord else null
    }

    /**
     * Does nothing for another course id. The new record takes the section's chapter id, course
     * id, id and title, with null in the fourth place.
     */
    fun update(courseId: String, section: Section) {
        if (this.courseId == courseId) {
            lastVideoRecord = LastVideoRecord(
                section.chapterId, section.courseId, section.id, "", section.title
            )
            // item type 17: stage entries
            this.courseIndexList?.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }?.forEach {
                // Entries of type 17 that are not CourseStage are skipped.
                if (it is CourseStage){
                    it.chapterList.forEach { chapter -> run{
                        chapter.sectionList.forEach {
                            // Every section is rewritten, so at most the one whose id matches
                            // keeps history true.
                            it.isHistory = it.id == section.id
                        }
                    } }
                }
            }
        }
    }


    private fun flatIndexList(courseIndexList: List<MultiItemEntity>) {
        // Clearing first stops repeated puts from piling up entries.
        sectionList.clear()
        chapterList.clear()
        // item type 17: stage entries
        courseIndexList.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }.forEach {
            if (it is CourseStage){
                it.chapterList.forEach { chapter ->
                    run {
                        chapterList.add(chapter)
                        chapter.sectionList.forEach { section -> run {
                            sectionList.add(section)
                        } }
                    }
                }
            }
        }
    }


    /**
     * The course id is kept, so after this hasStage returns false and getList returns an empty
     * list even for the same id.
     */
    fun clear() {
        hasStage = false
        courseIndexList = null
        sectionList.clear()
        lastVideoRecord = null
        chapterList.clear()
    }
}
