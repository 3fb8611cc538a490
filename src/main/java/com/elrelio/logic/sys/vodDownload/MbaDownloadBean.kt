/*
 * Row model for the download list: one task's sizes, state and selection flag, with the progress
 * turned into a whole percent.
 */
package com.elrelio.logic.sys.vodDownload

import java.math.RoundingMode
import java.text.DecimalFormat

data class MbaDownloadBean(
    var taskId: String,
    var courseName: String,
    var sectionName: String,
    var fileSize: Long,
    var downloadSize: Long,
    var downloadState: Int,//下载状态
    var check: Boolean = false,//是否被选中
) {
    private val decimalFormat: DecimalFormat = DecimalFormat("0.##").apply {
        roundingMode = RoundingMode.FLOOR
    }

    fun percentInt(): Int {
        return if (fileSize == 0L) {
            0
        } else {
            // The ratio is floored to two decimals before scaling, e.g. 2 of 3 bytes gives 0.666…,
            // then "0.66", then 66.
            val percent = decimalFormat.parse(decimalFormat.format(downloadSize / fileSize.toDouble()))
            (percent.toDouble() * 100).toInt()
        }
    }
}
