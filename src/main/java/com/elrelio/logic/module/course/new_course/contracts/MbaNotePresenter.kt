/*
 * Loads a course's related notes from the API, keeps the note chapters in mbaNoteBeanList and
 * hands them to the view. It also toggles a note's sign mark on the server and mirrors the result
 * locally, then picks which chapter to expand or scroll to for outerNoteId. findMbaExpand and
 * findMbaScroll read whatever the last load stored, so they are only meaningful after a load has
 * completed. The flag flipped by changeMakeState becomes the default isSign of later loadNote
 * calls.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.indexToHuman
import com.elneren.common.ext.isTrue
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.NoteUserSignSoResp
import com.elrelio.service_lib.api.bean.RelatedNoteChapter
import com.elrelio.service_lib.api.bean.RelatedNoteChapterListBean
import com.elrelio.service_lib.api.bean.RelatedNoteListBean
import com.elrelio.service_lib.api.bean.SignResult
import com.elrelio.service_lib.client.ApiClient

class MbaNotePresenter(view: MbaNoteView) : BaseRCPresenter<MbaNoteView>(view) {
    /**
     * Only processListForView fills this, and it clears the list first, so each load replaces the
     * old content instead of appending to it.
     */
    val mbaNoteBeanList = mutableListOf<MultiItemEntity>()
    private var isSing = false
    /**
     * An empty value means there is no target note; otherwise it is compared with each note id
     * converted to a string.
     */
    var outerNoteId = ""
    fun loadNote(
        courseId: String,
        isSign: Boolean = isSing
    ) {
        // The server gets the flag as a number, so isSign true is sent as 1.
        val map = hashMapOf("courseId" to courseId, "isSign" to if (isSign) 1 else 0)
        request({
            ApiClient.retrofit().courseRelatedNote(map)
        }, { model: ComResp<List<RelatedNoteChapter>> ->
            viewNotify {
                // Each item of type 18 is cast to RelatedNoteChapter, so any other class reporting
                // that type would throw ClassCastException.
                processListForView(this@MbaNotePresenter, model.data.toMutableList())
            }
        }, {
            it.toast()
        })
    }

    private fun processListForView(
        presenter: MbaNotePresenter,
        list: List<MultiItemEntity>
    ) {
        presenter.mbaNoteBeanList.clear()
        // item type 18: note chapter
        presenter.mbaNoteBeanList.addAll(list.filter { it.itemType == 18 }
            .map { (it as RelatedNoteChapter).toBean() })
        presenter.viewNotify {
            this.provideMbaNote(presenter.mbaNoteBeanList)
        }
    }

    fun switchRelatedNoteMark(relatedNote: RelatedNoteListBean) {
        // A null isSign counts as unsigned, so the request sets the mark to true.
        val signFlag = relatedNote.isSign != true
        request({
            ApiClient.retrofit().noteSign(
                NoteUserSignSoResp(signFlag, relatedNote.noteSectionId ?: 0)
            )
        }, { model: ComResp<SignResult> ->
            viewNotify {
                //更新标签状态
                if (model.data.isSucess) {
                    if (signFlag) mbaNoteBeanList.filter { it.itemType == 18 }
                        .forEach {
                            (it as RelatedNoteChapterListBean).noteList.forEach { bean ->
                                bean.isRecentTag = false
                            }
                        }
                    if (signFlag) relatedNote.isRecentTag = signFlag
                    // Unmarking clears the recent tag only on this note and leaves the others as
                    // they are.
                    if (!signFlag && relatedNote.isRecentTag == true)
                        relatedNote.isRecentTag = false
                    relatedNote.isSign = signFlag
                    refreshMbaNoteList()
                    toastShort(if (signFlag) R.string.com_marked else R.string.com_unmarked)
                    postEvent(
                        BusEvent(
                            BusEvent.EVENT_REFRESH_MBA_NOTE_FROM_NOTE,
                            (relatedNote.noteSectionId ?: 0) to signFlag
                        )
                    )
                } else
                    toastShort(R.string.com_operate_failure)
            }
        }, {
            it.toast()
        })
    }

    fun changeMakeState() {
        // Only the local flag and the tag style change here; the list is not reloaded until the
        // next loadNote call.
        isSing = !isSing
        viewNotify {
            changeNoteTagStyle(isSing)
        }
    }

    fun findMbaExpand() {
        val hasOuterNote = outerNoteId.isNotEmpty()
        if (hasOuterNote) {
            // If no chapter holds outerNoteId, index 0 is expanded anyway; if several do, the last
            // match wins.
            var expandIndex = 0
            mbaNoteBeanList.forEachIndexed { index, element ->
                if (element is RelatedNoteChapterListBean) {
                    if (element.noteList.any { it.id.toString() == outerNoteId }) {
                        expandIndex = index
                    }
                }
            }
            viewNotify {
                expandMbaChapter(expandIndex)
            }
        }
        // With no target note, the first entry is expanded, but only when the list is not empty.
        if (!hasOuterNote && mbaNoteBeanList.isNotEmpty().isTrue()) {
            viewNotify {
                expandMbaChapter(0)
            }
        }
    }

    fun findMbaScroll() {
        if (outerNoteId.isNotEmpty()) {
            // Later matches overwrite earlier ones, and if nothing matches the view is still asked
            // to scroll to 0.
            var findIndex = 0
            mbaNoteBeanList.forEachIndexed { index, element ->
                if (element is RelatedNoteChapterListBean) {
                    element.noteList.forEachIndexed { secIndex, secElement ->
                        if (secElement.id.toString() == outerNoteId) {
                            findIndex = index + secIndex.indexToHuman()
                        }
                    }
                }
            }
            viewNotify {
                scrollMbaNoteChapter(findIndex)
            }
        }
    }
}
