/*
 * Decodes a downloaded subtitle file into vodSubtitleDecoder's list.
 */
package com.elrelio.logic.module.player.mdoel

import java.io.FileInputStream

internal suspend fun MBAPlayerDataHandler.loadVvt(vvtUrl: String) {
    // Returns before clearing when there is no file, so the decoder keeps its current state.
    val srtFile = loadSrtFile(vvtUrl) ?: return
    if (!srtFile.exists()) return
    val decoder = vodSubtitleDecoder
    decoder.clear()
    val list = FileInputStream(srtFile).use { decoder.decode(it) }
    if (list.isNotEmpty()) decoder.list = list
}
