/*
 * Stores the play id taken from the launching intent and requests video info for that id through
 * the base presenter's request helper. parseParam must run before fetchFileInfoByPlayerId, or the
 * request is sent with 0.
 */
package com.elrelio.logic.module.course.constracts

import android.content.Intent
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient
import com.misalix.router.toMbaUri
import com.misalix.router.toSafeLong

class WithoutPlayerPresenter(view: WithoutPlayerView) : BaseRCPresenter<WithoutPlayerView>(view) {

    /**
     * Stays 0 when neither the query nor the extras supply a playId.
     */
    private var playerId = 0L

    fun parseParam(intent: Intent) {
        val uri = intent.toMbaUri
        // Read from the router uri's query when present, otherwise from the intent extras
        playerId = if (uri == null) {
            intent.getLongExtra("playId", 0L)
        } else {
            uri.getQueryParameter("playId")?.toSafeLong() ?: 0L
        }
    }

    fun fetchFileInfoByPlayerId() {
        request({ ApiClient.retrofit().scanPlayVideo(playerId) }, {
            viewNotify {
            }
        })

    }
}
