/*
 * Shares plain text: text() stores the string and beforeShare hands it to shareAction, so text()
 * must come first.
 */
package com.elrelio.logic.sys.share

import android.app.Activity

class TextShare(private val activity: Activity) : ShareStyle(activity) {
    private lateinit var text: String

    override fun beforeShare() {
        shareAction.withText(text)
    }

    fun text(text: String): TextShare {
        this.text = text
        return this
    }
}
