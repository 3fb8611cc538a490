/*
 * Invoking this with a ChapterView passes the stored Section to the view's preparePlayer.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.Section

class PreparePlayerForNote(private val section: Section) : (ChapterView) -> Unit {
    override fun invoke(view: ChapterView) {
        view.preparePlayer(section)
    }
}
