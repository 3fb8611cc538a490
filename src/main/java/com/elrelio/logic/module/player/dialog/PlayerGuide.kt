/*
 * Shows a guide anchored to a given view of the player.
 */
package com.elrelio.logic.module.player.dialog

import android.view.View

internal interface PlayerGuide {
    fun showGuide(tagView: View)
}
