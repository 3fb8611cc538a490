/*
 * Wraps a Note as list row type 3 for a multi-item adapter, adding the section and a position in
 * the list; toNote turns it back into a Note and update refreshes it from a NoteBean.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class NoteListBean(
    var id: Int,
    var image: String,
    var playPercent: Int,
    var text: String,
    var codeUrl: String,
    var routeUrl: String?,
    var noteSection: NoteSection,
    var positionType: Position = Position.NORMAL,
    var lable: Int
) : MultiItemEntity {
    enum class Position {
        FIRST, NORMAL, LAST, SINGLE
    }

    override fun getItemType(): Int {
        return 3
    }

    /**
     * noteSection and positionType are dropped; the other fields pass in order to the Note
     * constructor.
     */
    fun toNote(): Note {
        return Note(id, image, playPercent, text, codeUrl, routeUrl, lable)
    }


    /**
     * Only progress, image and text change; id, URLs, lable, section and position stay as they
     * are.
     */
    fun update(noteBean: NoteBean) {
        playPercent = noteBean.playPercent
        image = noteBean.image
        text = noteBean.text
    }
}
