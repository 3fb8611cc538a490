/*
 * A mutable note built from a NoteBean by from and refreshed later by update. toNoteListBean turns
 * it into a NoteListBean that carries a NoteSection the caller supplies.
 */
package com.elrelio.service_lib.api.bean

data class Note(
    var id: Int,
    var image: String,
    var playPercent: Int,
    var text: String,
    var codeUrl: String,
    var routeUrl: String?,

    var label:Int,
) {

    /**
     * Copies only playPercent, image and text, so id, codeUrl, routeUrl and label keep their first
     * values.
     */
    fun update(noteBean: NoteBean) {
        playPercent = noteBean.playPercent
        image = noteBean.image
        text = noteBean.text
    }

    fun toNoteListBean(noteSection: NoteSection): NoteListBean {
        return NoteListBean(id, image, playPercent, text, codeUrl, routeUrl, noteSection, lable = label)

    }

    companion object {
        /**
         * routeUrl always starts empty, and a null NoteBean label becomes -1.
         */
        fun from(noteBean: NoteBean): Note {
            return Note(
                id = noteBean.noteId,
                image = noteBean.image,
                playPercent = noteBean.playPercent,
                text = noteBean.text,
                codeUrl = noteBean.codeUrl,
                routeUrl ="",
                label=noteBean.label?:-1
            )
        }
    }
}
