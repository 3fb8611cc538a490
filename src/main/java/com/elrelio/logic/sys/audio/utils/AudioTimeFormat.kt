/*
 * Formats a millisecond duration as zero-padded clock text, dropping the sub-second part by
 * integer division; a negative duration prints as all zeros.
 */
package com.elrelio.logic.sys.audio.utils

import java.util.Locale

object AudioTimeFormat {
    /**
     * Minutes do not wrap at an hour: 3,725,000 ms is 3725 s, which prints as 62:05.
     */
    fun toMMSS(ms: Long): String = (ms / 1000).let {
        when {
            it < 0 -> "00:00"
            it < 60 -> String.format(Locale.getDefault(), "00:%02d", it % 60)
            else -> String.format(Locale.getDefault(), "%02d:%02d", it / 60, it % 60)
        }
    }

    fun toHHMMSS(ms: Long): String = (ms / 1000).let {
        when {
            it < 0 -> "00:00:00"
            it < 60 -> String.format(Locale.getDefault(), "00:00:%02d", it % 60)
            it < 3600 -> String.format(Locale.getDefault(), "00:%02d:%02d", it / 60, it % 60)
            else -> String.format(Locale.getDefault(), "%02d:%02d:%02d", it / 3600, (it % 3600) / 60, it % 60)
        }
    }
}
