/*
 * Callbacks for an MBA note item: play the note's video, play one of its sections together with
 * its note, or switch the note's mark.
 */
package com.elrelio.logic.module.course.new_course

import com.elrelio.service_lib.api.bean.RelatedNote
import com.elrelio.service_lib.api.bean.RelatedNoteSection

interface NewCourseMbaNoteClickListener {
    fun onPlayNoteVideo(note: RelatedNote)
    fun onPlaySectionVideo(noteSection: RelatedNoteSection, note: RelatedNote)
    fun onSwitchNoteMark(note: RelatedNote)
}
