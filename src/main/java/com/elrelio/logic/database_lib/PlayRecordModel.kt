/*
 * Holds playback progress for one course section. Its status field takes one of the companion
 * constants below.
 */
package com.elrelio.logic.database_lib

data class PlayRecordModel(
        var sectionId: Int = 0,

        var chapterId: Int = 0,

        var courseId: Int = 0,

        var createTime: String = "",

        var playPercent: Int = 0,

        var isFinish: Boolean = false,

        var watchTime: Int = 0,

        var sectionTimeLong: Int = 0,

        var status: Int = 0,

        var taskId: String = ""
) {
    /**
     * These values tell online, local and live playback apart. The status field defaults to 0,
     * which is none of them.
     */
    companion object {
        const val STATUS_ONLINE = 1
        const val STATUS_LOCAL = 2
        const val STATUS_LIVE = 3

    }
}
