/*
 * Starts player guides by type, but only while their first-use flag is unset.
 */
package com.elrelio.logic.module.player.dialog

import android.content.Context
import android.view.View
import com.elrelio.logic.sys.utils.FirstGuide

class PlayerGuideImpl(private val context: Context, private val callBack: PlayerGuideCallBack) {

    fun requestGuide(type: PlayerGuideType, tagView: View?) {
        when(type) {
            PlayerGuideType.NOTE_EDIT -> {
                // A new NoteEditGuide is built on each request. Nothing happens without a target
                // view or once the flag has been used.
                if (FirstGuide.NoteEdit.isFirstUse() && tagView != null) {
                    NoteEditGuide(context, callBack).showGuide(tagView)
                }
            }
            else -> {}
        }
    }

    enum class PlayerGuideType {
        NOTE_EDIT
    }
}
