/*
 * Plays one hard-coded video in MBATXVodPlayer for the signed-in user and adjusts the status bar
 * when the device rotates. onCreate builds the video info with the user's token, installs a
 * dynamic state, sets the source and then starts playback, and finish destroys the player before
 * the activity closes.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.elneren.common.ext.gone
import com.elneren.common.ext.isLandscape
import com.elneren.common.ext.visible
import com.elrelio.common.ui.StatusBarView
import com.elrelio.logic.R
import com.elrelio.logic.module.player.MBATXVodPlayer
import com.elrelio.logic.module.player.mdoel.DefaultDynamicState
import com.elrelio.logic.sys.UserController
import com.elrelio.service_lib.api.bean.MBAVideoInfo
import per.goweii.statusbarcompat.StatusBarCompat

class TestCourseLiveActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_live1)
        // The stored profile token is put into the video info, so playback is tied to the current
        // user's session.
        val token = UserController.loadUserProfile().token
        val info = MBAVideoInfo(
            "117332", "", "(4909877)",
            "4909877",
            token,
            "243791579732249783",
            0,
            0,
            0,
            "243791579663029063",
            "",
            "https://files.example/groupmsg/editGroupMsgFile/4909877_20231128111536_qwcn.srt",
            1
        )

        // Both overrides return true for any input, so the player always treats interaction as
        // enabled and active.
        findViewById<MBATXVodPlayer>(R.id.vod_player).setDynamicState(object : DefaultDynamicState() {
            override fun enableInteraction(): Boolean {
                return true
            }

            override fun isInteractionState(flag: Boolean?): Boolean {
                return true
            }
        })
        // The dynamic state and data source are both set before startPlay, so the first playback
        // already sees them.
        findViewById<MBATXVodPlayer>(R.id.vod_player).setDataSource(info)
        findViewById<MBATXVodPlayer>(R.id.vod_player).startPlay()
    }


    @SuppressLint("SourceLockedOrientationActivity")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // In landscape the status bar turns transparent and the spacer view is hidden so the video
        // can use the full screen; portrait restores both.
        if (isLandscape(newConfig)) {
            StatusBarCompat.transparent(this)
        }

        if (isLandscape(newConfig).not()) {
            StatusBarCompat.unTransparent(this)
        }

        if (isLandscape(newConfig)) {
            findViewById<StatusBarView>(R.id.status_bar_view).gone()
        } else {
            findViewById<StatusBarView>(R.id.status_bar_view).visible()
        }
    }


    override fun finish() {
        // The player is destroyed before super.finish so it stops while the view is still
        // attached.
        findViewById<MBATXVodPlayer>(R.id.vod_player).destroy()
        super.finish()
    }

    fun forbidPlayerDrag() {
    }
}
