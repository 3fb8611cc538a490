/*
 * Links a view to the message view that owns it, through a view tag keyed by
 * tag_live_message_view.
 */
package com.elrelio.logic.module.fastlive.msgview

import android.view.View

import com.elrelio.logic.R

var View.msgView: BaseMsgView?
    get() {
        return getTag(R.id.tag_live_message_view)?.let {
            // Yields null when the tag is absent or holds another type.
            it as? BaseMsgView
        }
    }
    set(value) {
        setTag(R.id.tag_live_message_view, value)
    }
