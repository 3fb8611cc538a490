/*
 * A clickable span for message links that sets underlining from a flag and, on click, runs the
 * callback if set, otherwise routes to its url.
 */
package com.elrelio.logic.sys.im

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.elrelio.logic.sys.router.MbaRouter

class RouterUrlClickSpan(val url: String,private val linkUnderLine: Boolean, var clickCallback:(() -> Unit)? = null) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Replaces the underline that ClickableSpan's default drawing turns on, keeping its link
        // color.
        ds.isUnderlineText = linkUnderLine
    }

    override fun onClick(widget: View) {
        if (clickCallback != null) {
            clickCallback?.invoke()
        } else {
            MbaRouter.routerWithUrl(url)
        }
    }
}
