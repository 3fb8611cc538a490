/*
 * Download state codes numbered from 0 to 5. Each is a const val, so it is inlined wherever it is
 * used.
 */
package com.elrelio.logic.database_lib

object RoomConstant {
    const val DOWNLOAD_STATE_NONE = 0
    const val DOWNLOAD_STATE_DOWNLOADING = 1
    const val DOWNLOAD_STATE_WATING = 2
    const val DOWNLOAD_STATE_PAUSE = 3
    const val DOWNLOAD_STATE_COMPLETE = 4
    const val DOWNLOAD_STATE_ERR = 5
}
