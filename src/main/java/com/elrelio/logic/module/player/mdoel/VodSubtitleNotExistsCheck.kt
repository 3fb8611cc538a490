/*
 * Runs when the local vvt subtitle file is missing: it logs this, then asks handler to load from
 * info.vvtUrl, and skips loading when the URL is null or empty.
 */
package com.elrelio.logic.module.player.mdoel

import com.elrelio.logic.sys.utils.printPlayerInfoLog

internal class VodSubtitleNotExistsCheck(
    private val info: MBAMediaInfo,
    private val handler: MBAPlayerDataHandler
) : () -> Unit {
    override fun invoke() {
        printPlayerInfoLog("player start: vvt file not exists")
        info.vvtUrl.takeIf { !it.isNullOrEmpty() }?.let { handler.loadVVT(it) }
    }
}
