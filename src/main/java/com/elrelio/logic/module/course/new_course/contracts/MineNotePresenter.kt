/*
 * Loads a course's notes, keeps them as chapter-grouped rows, and drives a note list view through
 * viewNotify callbacks. loadNote must run first. It fills lastChapterId, the raw chapter list that
 * findNextPlayableSection reads, and noteBeanList, which the expand, scroll, delete and update
 * handlers read and edit in place. Setting outerNoteId before findNoteExpand or findNoteScroll
 * makes both target the chapter holding that note instead of the last chapter.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.indexToHuman
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.NoteBean
import com.elrelio.service_lib.api.bean.NoteChapter
import com.elrelio.service_lib.api.bean.NoteChapterListBean
import com.elrelio.service_lib.api.bean.NoteListBean
import com.elrelio.service_lib.api.bean.NotePlayInfo
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.client.ApiClient
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class MineNotePresenter(view: MineNoteView):BaseRCPresenter<MineNoteView>(view) {

    /**
     * The same list instance is handed to the view in provideMineNote and later edited in place,
     * so a later refreshNoteList call shows deletions and updates without passing a new list.
     */
    val noteBeanList: MutableList<MultiItemEntity> = mutableListOf()
    var dxFlag = false
    private var lastChapterId: Int = -1
    private var noteList: List<MultiItemEntity>? = null

    fun loadNote(courseId: String, label: String = "0,1,2") {
        request({ ApiClient.retrofit().courseNote(courseId, label, dxFlag)},
            {
                lastChapterId = it.data.lastChapterId
                // The raw chapters are kept apart from the converted beans because
                // findNextPlayableSection walks their sections and notes.
                noteList = it.data.chapterList.toMutableList()
                processListForView(it.data.chapterList.toMutableList())
            }, {it.toast()}, loading = false)
    }

    /**
     * Reloads replace rather than append, since the list is cleared first. Rows whose itemType is
     * not 18 are dropped, and each chapter is converted with toBean.
     */
    private fun processListForView(list: List<MultiItemEntity>) {
        noteBeanList.clear()
        // itemType 18: chapter
        list.filter { it.itemType == 18 }
            .forEach { items ->
                items as NoteChapter
                noteBeanList.add(items.toBean())
            }
        viewNotify { provideMineNote(noteBeanList) }
    }
    var outerNoteId: String = ""
    /**
     * 展开目录
     */
    fun findNoteExpand() {
        // When outerNoteId is set, the chapter-id match is skipped and expandIndex becomes the
        // last chapter containing that note. If no chapter matches either hint, index 0 is
        // expanded.
        if (lastChapterId > 0 || outerNoteId.isNotEmpty()) {
            var expandIndex = 0
            noteBeanList.forEachIndexed { index, itemData ->
                if (itemData is NoteChapterListBean) {
                    if(outerNoteId.isEmpty() && itemData.chapterId == lastChapterId) expandIndex = index
                    if(outerNoteId.isNotEmpty()) {
                        if (itemData.noteBeanList.any { it.id.toString() == outerNoteId }) {
                            expandIndex = index
                        }
                    }
                }
            }
            viewNotify { expandNoteChapter(expandIndex) }
        }
        // With neither hint, the first row is expanded, but only when there is at least one row.
        if(lastChapterId <= 0 && outerNoteId.isEmpty() && noteBeanList.isNotEmpty()) {
            // 展开第一个
            viewNotify { expandNoteChapter(0) }
        }
    }
    /**
     * 滚动列表
     */
    fun findNoteScroll() {
        if (outerNoteId.isNotEmpty()) {
            var scrollIndex = 0
            noteBeanList.forEachIndexed { index, itemData ->
                if (itemData is NoteChapterListBean) {
                    itemData.noteBeanList.forEachIndexed { i, it ->
                        if (it.id.toString() == outerNoteId) {
                            // The scroll target is the chapter's row index offset by the note's
                            // position, converted with indexToHuman. If the id appears more than
                            // once, the last match wins, and with no match the view scrolls to 0.
                            scrollIndex = index + i.indexToHuman()
                        }
                    }
                }
            }
            viewNotify { scrollNoteChapter(scrollIndex) }
        }
    }

    /**
     * 删除笔记的接口
     */
    fun deleteNote(noteSection: NoteListBean) {
        request({ApiClient.retrofit().deleteNote(noteSection.id.toString())},
            {
                onDeleteSuccess(noteSection)
            },{it.toast()}
        )
    }

    // 删除了最后一条时，同时删除父 item
    private fun onDeleteSuccess(noteBean: NoteListBean) {
        // Iterating from the end keeps the indices of rows not yet visited valid while rows are
        // removed from the list.
        for (i in noteBeanList.size - 1 downTo 0 ) {
            val entity = noteBeanList[i]
            if (entity.itemType == 18) { //itemType为 18
                (entity as NoteChapterListBean).noteBeanList.remove(noteBean)
                // A chapter left with no notes is removed as well, so no empty headers remain.
                if (entity.noteBeanList.isEmpty())
                    noteBeanList.remove(entity)
            } else if (entity.itemType == 3) { //没有父item
                if ((entity as NoteListBean).id ==  noteBean.id) {
                    noteBeanList.remove(entity)
                }
            }
        }
        viewNotify {
            refreshNoteList(null)
            // After a deletion the remaining try count is fetched again, so the view can update
            // its quota.
            noteLeftTryCount()
        }
    }

    /**
     * Resumes with the section after the given one in its chapter, otherwise with the first
     * section of the next chapter, otherwise null. For example, a match at index 1 of a
     * three-section chapter yields section 2 and its first note. It also gives null when nothing
     * is loaded or no chapter holds the section.
     */
    suspend fun findNextPlayableSection(section: Section): NotePlayInfo? = suspendCoroutine { continuation ->
        val chapters = noteList?.filter { it.itemType == 18 }
        if (chapters == null || !chapters.any { ((it as NoteChapter).sectionList.any { section.id == it.sectionId }) }) {
            continuation.resume(null)
            return@suspendCoroutine
        }
        for((chapterIdx, field) in chapters.withIndex()) {
            field as NoteChapter
            if (field.sectionList.none { section.id == it.sectionId}) continue
            val sectionIdx =  field.sectionList.indexOfFirst { section.id == it.sectionId }
            continuation.resume(if (sectionIdx < field.sectionList.lastIndex) {
                val section1 = field.sectionList[sectionIdx+1]
                NotePlayInfo(section1, section1.noteList[0])
            } else if (chapterIdx < chapters.lastIndex) {
                val section1 = (chapters[chapterIdx+1] as NoteChapter).sectionList[0]
                NotePlayInfo(section1, section1.noteList[0])
            } else null)
        }
    }

    /**
     * -1 means the count has not been fetched, and the view is only notified once a value above -1
     * arrives.
     */
    private var noteLeftCount: Int = -1 // -1 means unfetched

    fun noteLeftTryCount() {
        // Plus users skip the request entirely and only get the plusUser callback.
        if (UserController.loadUserProfile().plusUser.plusUser) {
            viewNotify { plusUser() }
            return
        }
        request({ ApiClient.retrofit().noteLeftTry() },
            {
                noteLeftCount = it.data
                if (noteLeftCount > -1) viewNotify { provideNoteLeftTryCount(it.data) }
            }, loading = false)
    }

    //消息监听到笔记更新过，需要更新数据
    fun onNoteUpdate(noteBean: NoteBean) {
        noteBeanList.forEach { field ->
            if (field is NoteChapterListBean) {
                if (field.chapterId == noteBean.chapterId) {
                    // A note is matched first by chapterId and then by note id. The refresh is
                    // only requested when a matching note was found and updated.
                    field.noteBeanList.firstOrNull { it.id == noteBean.noteId }?.apply {
                        update(noteBean)
                        viewNotify { refreshNoteList(null) }
                    }
                }
            }
        }

    }
}
