/*
 * Handles a section click in the chapter list of a course that is not bought: the purchase
 * presenter decides first (try-see sections play), and a section it refuses asks for login and
 * then runs NoBuyChapterPurchaseAction.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.logic.module.course.new_course.contracts.ChapterPurchasePresenter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.service_lib.api.bean.Section

internal object NoBuyChapterAdapterHandler {
    // 未试看的小节被点击时，需先校验登录
    fun onItemClick(fragment: CourseChapterFragment, section: Section, position: Int) {
        if ((fragment.presenter as? ChapterPurchasePresenter)?.processSectionItemClick(section, position) == false) {
            fragment.requireActivity().checkLoginEV("非试看小节点击") {
                NoBuyChapterPurchaseAction(fragment).invoke()
            }
        }
    }
}
