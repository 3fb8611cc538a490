/*
 * Holds process-wide playback state in a singleton: attach wipes all fields and then records the
 * owning activity, while detach resets state only for that owner.
 */
package com.elrelio.logic.module.course.constracts

import android.app.Activity
import com.elrelio.service_lib.api.bean.Section

object PlayerInfo {
    var isLocal = false
    var playList: ArrayList<Any>? = null
    var playingSection: Section? = null
    var attachedActivity: Activity? = null

    // Clears the player state unless a different activity is currently attached.
    fun detach(activity: Activity?) {
        if (activity == null || attachedActivity == null || attachedActivity == activity) {
            attachedActivity = null
            isLocal           = false
            playingSection    = null
            playList          = null
        }
    }

    fun attach(activity: Activity) {
        // Passing null forces a full reset, so the previous activity's playlist and section never
        // carry over into a new attach.
        detach(null)
        attachedActivity = activity
    }
}
