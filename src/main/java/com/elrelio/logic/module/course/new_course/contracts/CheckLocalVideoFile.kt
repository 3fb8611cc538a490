/*
 * Chooses local or online playback through the download manager, which runs one of the two
 * callbacks built here.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.logic.sys.vodDownload.MbaDownloadManager
import com.elrelio.service_lib.api.bean.Section

// Plays the downloaded file if it still exists, otherwise falls back to online playback
internal suspend fun checkLocalVideoFile(
    presenter: CoursePlayerPresenter,
    section: Section,
    items : List<SectionModel>,
    needAd: Boolean,
) {
    // Only the first SectionModel's main and sub local paths are checked, so items must hold at
    // least one entry.
    MbaDownloadManager.get().checkVideoFileExist(
        items[0].localPath,
        items[0].subLocalPath,
        PlayLocalAction(presenter, section, items, needAd),
        PlayOnlineCallback(presenter, section, needAd)
    )
}
