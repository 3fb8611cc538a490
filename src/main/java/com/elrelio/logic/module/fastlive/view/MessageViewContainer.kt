/*
 * A FrameLayout that reports each child added to or removed from it, so LiveMessageView can keep
 * its message-view lists and its own visibility in step with the children.
 */
package com.elrelio.logic.module.fastlive.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class MessageViewContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    var onMessageViewAdded: ((View) -> Unit)? = null
    var onMessageViewRemoved: ((View) -> Unit)? = null

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        onMessageViewAdded?.invoke(child)
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        onMessageViewRemoved?.invoke(child)
    }
}
