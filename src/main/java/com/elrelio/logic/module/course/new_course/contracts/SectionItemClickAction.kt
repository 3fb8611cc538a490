/*
 * Decides what a click on a section item does. The subType is synced into the section first, so
 * every later live-state check reads the updated state.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elneren.common.util.toastLong
import com.elrelio.logic.R
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.Section

class SectionItemClickAction(
    private val section: Section,
    private val presenter: ChapterPlayerPresenter,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(subType: Int) {
        section.syncLiveType(subType)
        // A section that is not live goes to the presenter unless it is step-locked; a locked
        // section only gets the unlock toast.
        if (!section.isLive) {
            if (!section.isStepLock) presenter.processSectionItemClick(section, position)
            else toastLong(R.string.please_unlock_first)
        } else if (section.isLiving) {
            MbaRouter.routerWithUrl(section.sectionRoutePath)
            presenter.viewNotify(PausePlayerAndRefreshChapter)
        } else if (section.isLiveWait) {
            if (!section.isStepLock) {
                toastLong(R.string.live_not_start)
                presenter.viewNotify(RefreshChapterAtLiveWait(position))
            } else toastLong(R.string.please_unlock_first)
        } else if (section.isLiveEnd) {
            if (!section.isStepLock) {
                toastLong(R.string.live_yet_end)
                presenter.viewNotify(RefreshChapterAtLiveEnd(position))
            } else toastLong(R.string.please_unlock_first)
        }
    }
}
