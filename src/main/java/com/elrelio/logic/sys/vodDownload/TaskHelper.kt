/*
 * Hashes a section's id, file ids and subtitle URLs with MD5 into a task id, so a downloader and
 * its stored section yield one queue key.
 */
package com.elrelio.logic.sys.vodDownload

import com.elneren.common.util.MD5Utils
import com.elrelio.logic.database_lib.SectionModel

object TaskHelper {
    fun createTaskId(downloadInfo: MBADownloader) : String {
        //sectionId + fileId + subFileId + srtUrl + vvtUrl
        return MD5Utils.encode(downloadInfo.sectionId.toString()
                + downloadInfo.mainFileId
                + downloadInfo.subFileId
                + downloadInfo.srtUrl
                + downloadInfo.vvtUrl)
    }
    /**
     * Same fields and order as createTaskId; changing either alone breaks matching.
     */
    fun getTaskId(sectionModel: SectionModel) : String{
        return MD5Utils.encode(sectionModel.id.toString()
                + sectionModel.fileId
                + sectionModel.subFileId
                + sectionModel.srtUrl
                + sectionModel.vvtUrl)
    }
}
