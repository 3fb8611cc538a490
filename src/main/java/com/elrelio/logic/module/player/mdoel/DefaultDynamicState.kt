/*
 * Keeps a player's on/off switches in memory and reads login status, playback speed and sharpness
 * from the session and user controllers. Each method that takes a nullable flag is both setter and
 * getter: a non-null argument overwrites the stored value, and null only reads it. Handout page
 * lookup and jump progress return fixed defaults.
 */
package com.elrelio.logic.module.player.mdoel

import com.elrelio.logic.module.course.new_course.HandoutPage
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController

abstract class DefaultDynamicState : DynamicState {

    private var enableGesture: Boolean = true

    private var isInteractionState = true

    private var isInteractionAvailable: Boolean = false
        get() = field

    private var isSubtitle: Boolean = false
        get() = field

    /** 是否为下载视频 */
    private var isDownloadVideo: Boolean = false
        get() = field

    /** 视频标题 */
    private var vodTitle: String? = ""

    /**
     * Null leaves the flag unchanged, so enableGesture(false) followed by enableGesture() returns
     * false.
     */
    override fun enableGesture(flag: Boolean?): Boolean {
        if (flag != null) enableGesture = flag
        return enableGesture
    }

    override fun isInteractionState(flag: Boolean?): Boolean {
        if (flag != null) isInteractionState = flag
        return isInteractionState
    }

    override fun isInteractionAvailable(flag: Boolean?): Boolean {
        return if (flag != null) {
            isInteractionAvailable = flag
            isInteractionAvailable
        } else isInteractionAvailable
    }

    override fun hasSubtitle(flag: Boolean?): Boolean {
        return if (flag != null) {
            isSubtitle = flag
            isSubtitle
        } else isSubtitle
    }

    /**
     * Operations are allowed only while a user is logged in.
     */
    override fun isAuthorityOperate(): Boolean {
        return SessionController.isLogin()
    }

    override fun playSpeed(): Float {
        return UserController.playerRate()
    }

    override fun playBitrate(): Int {
        return UserController.playerSharpness()
    }

    /**
     * A null or empty title never overwrites the stored one, so sectionTitle("") returns the last
     * non-empty title, or "" if none was set.
     */
    override fun sectionTitle(title: String?): String? {
        if (!title.isNullOrEmpty()) vodTitle = title
        return vodTitle
    }

    override fun isDownloadVideo(flag: Boolean?): Boolean {
        if (flag != null) isDownloadVideo = flag
        return isDownloadVideo
    }


    /**
     * Returns a new empty HandoutPage for any progress value.
     */
    override fun handleHandoutPageIndex(progress: Int): HandoutPage {
        return HandoutPage()
    }

    /**
     * Returns 0 for every index.
     */
    override fun fetchJumpProgressByIndex(opt: Int): Int {
        return 0
    }
}
