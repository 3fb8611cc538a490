/*
 * Holds a Section and, once invoked with a ChapterView, hands it to that view's preparePlayer.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.Section

class PreparePlayerForNextSection(private val section: Section) : (ChapterView) -> Unit {
    override fun invoke(view: ChapterView) {
        view.preparePlayer(section)
    }
}
